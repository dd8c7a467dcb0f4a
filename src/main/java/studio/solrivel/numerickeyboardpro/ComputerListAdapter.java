/*
 * Fills each computer row with its name and a short address: the IP for Wi-Fi entries, or the tail
 * of the MAC for Bluetooth ones. Rows come from the list handed to setData. The constructor starts
 * that list empty, and getCount reads it.
 */
package studio.solrivel.numerickeyboardpro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ComputerListAdapter extends ArrayAdapter{
	private ArrayList<Computer> data;

	public void setData(ArrayList<Computer> data) {
		this.data = data;
	}

	public ArrayList<Computer> getData() {
		return data;
	}

	public ComputerListAdapter(Context context, int resource, List<Computer> data) {
		super(context, resource, data);
		this.data = new ArrayList<>();
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		if (view == null) {
			view = LayoutInflater.from(getContext()).inflate(R.layout.computer_list_item, null);
		}

		TextView pcName = view.findViewById(R.id.pc_name);
		TextView pcIp = view.findViewById(R.id.pc_ip);

		pcName.setText(data.get(i).getName());
		String ip;
		// A null MAC marks a computer found over Wi-Fi; Bluetooth entries always carry one.
		if (data.get(i).getMacAddress() == null) {
			ip = data.get(i).getInetAddress().getHostAddress();
		} else {
			String mac = data.get(i).getMacAddress();
			// Keeps the last 11 characters. For example, "AA:BB:CC:DD:EE:FF" (17 chars) gives
			// substring(6) = "CC:DD:EE:FF"; Math.max keeps shorter strings whole.
			ip = mac.substring(Math.max(0, mac.length() - 11));
		}
		pcIp.setText(ip);
		return view;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}
}

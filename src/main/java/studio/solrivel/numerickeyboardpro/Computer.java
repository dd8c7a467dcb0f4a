package studio.solrivel.numerickeyboardpro;

import java.net.InetAddress;

/**
 * Class representing Computer object
 */
public class Computer {
	private InetAddress inetAddress;
	private boolean password;
	private String name;
	private long lastUpdate;
	private String macAddress;

	/**
	 * @param mName Name of the computer
	 * @param mInetAddress IP address of the computer
	 * @param mMacAddress MAC address of the computer
	 * @param mPass Whether PC require password or not
	 */
	public Computer(String mName, InetAddress mInetAddress, String mMacAddress, boolean mPass) {
		name = mName;
		inetAddress = mInetAddress;
		macAddress = mMacAddress;
		password = mPass;
		lastUpdate = System.currentTimeMillis();
	}

	public String getName() {
		return name;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public void setPassword(boolean password) {
		this.password = password;
	}

	public boolean getPassword() {
		return password;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}
}

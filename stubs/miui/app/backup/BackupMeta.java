// Stand-in for the system framework's miui.app.backup.BackupMeta: what a restore knows about the backup it
// restores (the agent's version at backup time and the device it was made on).
package miui.app.backup;

public class BackupMeta {
    private final int mVersion;
    private final String mDeviceName;

    public BackupMeta(int version, String deviceName) {
        mVersion = version;
        mDeviceName = deviceName;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getDeviceName() {
        return mDeviceName;
    }
}

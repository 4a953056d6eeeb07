package app;

import app.base.BaseState;
import app.platform.Text;
import app.resource.ResourceFile;

/**
 * The role's game password as kept on the device (the profile screen's password page checks the
 * old one against it and stores the new one once the server accepts it, cp/password 103), with
 * count, the number of times it was saved here. Kept in the file "account.sav": the count (int)
 * and the password (a short length and UTF-8 bytes).
 */
public final class AccountStore extends BaseState {
    public Text path = new Text("account.sav");
    public Text password = new Text();
    public int count;

    /** Reads the saved password and count; a missing file leaves an empty password and 0. */
    public final void load() {
        if (!ResourceFile.exists(path)) {
            return;
        }
        ResourceFile file = new ResourceFile();
        file.mode = 2;
        if (file.loadResource(path)) {
            count = file.readInt();
            password = file.readName();
        }
    }

    /** Writes the password, counting one more save. */
    public final void save() {
        count++;
        ResourceFile file = new ResourceFile();
        file.mode = 2;
        file.writeInt(count);
        file.writeString(password == null ? new Text() : password);
        file.save(path);
    }
}

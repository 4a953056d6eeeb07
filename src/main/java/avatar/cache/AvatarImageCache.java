/*
 * Keeps one avatar image entry per URL in memory and records when each image URL was first cached
 * in the file aImageInfos.sav. Building the cache reads that file: records whose file still exists
 * and are younger than two days are kept, expired files are deleted, and records whose file is
 * gone are dropped. loadEntry returns the in-memory entry for a URL or builds a new one and passes
 * it to saveEntry. saveEntry stamps the URL's record with the current time, rewrites the whole
 * info file, and then stores the entry in memory.
 */
package avatar.cache;

import app.config.ConfigNode;
import app.data.DataArray;
import app.platform.Text;

import app.base.BaseState;
import app.GameState;
import app.platform.DateTime;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.platform.Picture;
import app.resource.ResourceFile;

public final class AvatarImageCache extends BaseState {

    public AvatarImageCache() {}

    /**
     * Every read and write of the info file goes through this method, so the initializer and
     * saveEntry always use the same file name.
     */
    private static Text infoFile() {
        return new Text("aImageInfos.sav");
    }

    /**
     * Entries found in pageEntries come back as they are, and the defaultFace argument is ignored
     * for them. A URL seen for the first time builds a new entry that saveEntry then stores, so
     * later calls for that URL find it in memory.
     */
    public final AvatarImageEntry loadEntry(final Text url, final Picture defaultFace) {
        AvatarImageEntry entry;
        // Try to load from memory
        if (pageEntries.hasKey(url)) {
            entry = (AvatarImageEntry)pageEntries.getEntry(url);
        } else {
            // Create a new entry
            entry = new AvatarImageEntry();
            final GameState gameData = GameState.getInstance();
            entry.url = url;
            // A null defaultFace falls back to the game's default avatar image, so getImage always
            // has a fallback to pass when it reloads.
            entry.defaultFace = (defaultFace == null ? gameData.defaultAvatar.avatarImage : defaultFace);
            // The text "noavatar" may appear anywhere in the URL (index 0 or later). Such an entry
            // gets the default image right away and is marked loaded, so getImage never starts a
            // download for it.
            final int iNoIcon = url.indexOfText(new Text("noavatar"));
            if (iNoIcon >= 0) {
                entry.setImage(gameData.defaultAvatar.avatarImage);
            }
            this.saveEntry(entry);
        }
        return entry;
    }

    /**
     * The entry is always stored in pageEntries at the end. The info record and the file rewrite
     * happen only when ResourceFile.exists reports no file for the URL.
     */
    public final void saveEntry(final AvatarImageEntry entry) {
        this.removeEntry(entry.url);
        if (!ResourceFile.exists(entry.url)) {
            {
                CachedImageInfo info;
                if (this.imageInfos.hasKey(entry.url)) {
                    info = (CachedImageInfo)this.imageInfos.getEntry(entry.url);
                } else {
                    info = new CachedImageInfo();
                    info.url = entry.url;
                }
                // The timestamp is refreshed even when a record already exists, which restarts
                // that URL's two-day expiry window checked in the initializer.
                info.createDate = new DateTime().currentTime();
                this.imageInfos.putEntry(entry.url, info);
            }
            // Update imageInfos.sav
            {
                // Each time, the whole map is written out, including records loaded at startup, so
                // the file stays a full snapshot rather than a log of additions.
                final DataArray items = new DataArray();
                final ObjectList infos = this.imageInfos.values();
                final int count = infos.size();
                for (int i = 0; i < count; i++) {
                    final CachedImageInfo oneItmGot = (CachedImageInfo)infos.get(i);
                    final ConfigNode itemObj = new ConfigNode();
                    itemObj.put(new Text("url"), oneItmGot.url);
                    itemObj.put(new Text("createDate"), oneItmGot.createDate);
                    items.add(itemObj);
                }
                final Text content = items.toText();
                {
                    final Text name = infoFile();
                    final ResourceFile file = new ResourceFile();
                    // The initializer reads the file in the same mode 2.
                    file.mode = 2;
                    file.writeName(content);
                    file.save(name);
                }
            }
        }
        this.pageEntries.putEntry(entry.url, entry);
    }

    public final void removeEntry(final Text url) {
        if (this.pageEntries.hasKey(url)) {
            this.pageEntries.removeEntry(url);
        }
    }

    // Loaded entries
    public ObjectMap pageEntries = null;

    // ObjectMap<Text url, CachedImageInfo info>
    public ObjectMap imageInfos = null;

    public int limit = 100;

    // Seconds in 2 days for cache refresh
    private static final int kExprieDelay = 86400 * 2;
    {
        // The maps are created before the file is read, so both stay empty but non-null when
        // aImageInfos.sav cannot be loaded.
        this.pageEntries = new ObjectMap();
        this.imageInfos = new ObjectMap();
        // Read imageInfos.sav contents
        final Text name = infoFile();
        final ResourceFile file = new ResourceFile();
        file.mode = 2;
        if (file.loadResource(name)) {
            final int currDate = new DateTime().currentTime();
            final Text infos = file.readLongName();
            final DataArray arrInfos = new DataArray();
            arrInfos.parse(infos);
            final int count = arrInfos.size();
            for (int i = 0; i < count; i++) {
                final ConfigNode itemObj = arrInfos.get(i);
                final CachedImageInfo oneItmGot = new CachedImageInfo();
                // One Text object is reused for both lookup keys through setValue.
                final Text key = new Text("url");
                oneItmGot.url = itemObj.getText(key);
                key.setValue("createDate");
                oneItmGot.createDate = itemObj.getInt(key);
                // Check if file exists and not expired
                if (ResourceFile.exists(oneItmGot.url)) {
                    // The expiry window is 86400 * 2 = 172800 seconds. For example, a record with
                    // createDate 1000 is kept while the current time is below 173800. At 173800 or
                    // later, its file is deleted and the record is left out of imageInfos.
                    if (currDate < oneItmGot.createDate + kExprieDelay) {
                        this.imageInfos.putEntry(oneItmGot.url, oneItmGot);
                    } else {
                        ResourceFile.delete(oneItmGot.url);
                    }
                }
            }
        }
    }
}

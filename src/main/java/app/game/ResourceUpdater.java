/*
 * Keeps downloaded resource files consistent with a version manifest. checkUpdate compares the
 * version saved in resversion.sav with the session's buffer text. On a mismatch it fetches the
 * manifest once and deletes local files whose version changed. It then stores the manifest as the
 * new local resconfig.pak and records the current version, so the next call returns early.
 * toResourceMap turns a manifest into a name-to-version map for that comparison.
 */
package app.game;

import app.platform.Text;

import app.GameSession;
import app.base.BaseState;
import app.platform.IntHolder;
import app.platform.ObjectList;
import app.platform.ObjectMap;
import app.resource.ResourceFile;
import app.sprite.TileMap;

public final class ResourceUpdater extends BaseState
{
    public ResourceFile manifest;
    public int updateStep;
    public int fileCount;
    public TileMap downloader;
    public ObjectList entries = null;

    /**
     * Reads a count, then that many name and short version pairs, each version boxed in an
     * IntHolder; a null file gives a null map.
     */
    public static ObjectMap toResourceMap(ResourceFile res)
    {
        ObjectMap map = null;
        if (res == null)
        {
            map = null;
        }
        else
        {
            map = new ObjectMap();

            int count = res.readInt();
            for (int i = 0; i < count; i++)
            {
                Text name = res.readLongName();
                short value = res.readShort();
                IntHolder v = new IntHolder();
                v.value = value;
                map.putEntry(name, v);
            }
        }
        return map;
    }

    /**
     * Returns null when no local resconfig.pak exists; checkUpdate then has no old versions to
     * compare.
     */
    public static ResourceFile openResourcePak()
    {
        Text name = resourcePakName();
        ResourceFile res = null;
        if (ResourceFile.exists(name))
        {
            res = new ResourceFile();

            res.mode = 2;
            res.loadResource(name);
        }

        return res;
    }

    private static Text resourcePakName()
    {
        return new Text("resconfig.pak");
    }

    public final void checkUpdate()
    {
        Text name = resourcePakName();
        Text resVersionName = new Text("resversion.sav");
        Text version = GameSession.getInstance().buffer;

        boolean upToDate = true;

        Text resVersion = null;
        if (ResourceFile.exists(resVersionName))
        {
            ResourceFile res = new ResourceFile();
            res.mode = 2;
            res.loadResource(resVersionName);
            resVersion = res.readName();
        }
        // A missing version file and a different version both force the update.
        if (resVersion == null)
        {
            upToDate = false;
        }
        else if (!(version.equalsText(resVersion)))
        {
            upToDate = false;
        }

        if (upToDate)
        {
            return;
        }
        // The fetched manifest is kept in the field, so later calls on the same object reuse it
        // instead of fetching again.
        if (manifest == null)
        {
            Text filename = resourcePakName();
            ResourceFile res = new ResourceFile();
            res.fetchResource(filename);
            manifest = res;
        }
        ResourceFile local = openResourcePak();
        // Without a local manifest, every file named in the new one is deleted, since no version
        // can be compared.
        if (local == null)
        {
            ObjectMap bt = toResourceMap(manifest);
            ObjectList keys = bt.keys();
            int fileCount = keys.size();
            for (int i = 0; i < fileCount; i++)
            {
                Text fname = (Text) keys.get(i);
                if (ResourceFile.exists(fname))
                {
                    ResourceFile.delete(fname);
                }
            }
        }
        else
        {
            ObjectMap bt1 = toResourceMap(local);
            ObjectMap bt2 = toResourceMap(manifest);
            ObjectList keys = bt1.keys();
            int fileCount = keys.size();
            for (int i = 0; i < fileCount; i++)
            {
                Text fname = (Text) keys.get(i);
                IntHolder srcVer = (IntHolder) bt1.getEntry(fname);
                // Only files listed in both maps with different versions are deleted. For example,
                // local a.png at 3 and manifest a.png at 4 deletes a.png, while a file listed only
                // locally is kept.
                if (bt2.hasKey(fname))
                {
                    IntHolder dstVer = (IntHolder) bt2.getEntry(fname);
                    if (srcVer.value != dstVer.value &&
                        ResourceFile.exists(fname))
                    {
                        ResourceFile.delete(fname);
                    }
                }
            }
        }
        // The new manifest is saved before the version file is written, so the version file
        // changes only after that save.
        manifest.save(name);

        ResourceFile res = new ResourceFile();
        res.mode = 2;
        res.writeString(version);
        res.save(resVersionName);
    }
}

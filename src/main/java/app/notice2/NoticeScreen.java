/*
 * Builds the notice state at load: it starts a RetryWorker against the notice endpoint, creates
 * the close and OK views from page resources, reads saved notice rows from the seed resource
 * through NoticeStore, and turns each unexpired row into a NoticeEntry. Entries whose start time
 * has passed are attached to the OK view and queued, and every unexpired entry is also kept in
 * shown. load must run before these lists are used, since they start null.
 */
package app.notice2;

import app.base.BaseState;
import app.device.DeviceInfo;
import app.layout.AnimationCursor;
import app.layout.PageList;
import app.net.RetryWorker;
import app.platform.DateTime;
import app.platform.ObjectList;
import app.platform.PrefStore;
import app.platform.Screen;
import app.platform.SpriteCache;
import app.platform.Text;
import app.resource.ResourceFile;

public final class NoticeScreen extends BaseState
{
    public int count;

    public NoticeList list;
    public int index;
    public int state;

    public int startId;

    public Text titleFont;
    public Text bodyFont;
    public Text linkFont;

    public AnimationCursor closeView;

    public AnimationCursor okView;
    public NoticeEntry current2;

    public int screenWidth;
    public int screenHeight;

    public ObjectList pending =null;
    public ObjectList dismissed =null;
    public ObjectList shown =null;
    public ObjectList queued =null;
    public RetryWorker http;

    public NoticeStore store;

    public final void load()
    {
        this.screenWidth = Screen.getCellCount();
        this.screenHeight = Screen.getTileSize();

        Text host = new Text();
        host.setValue("notice.publisher.example");

        Text path = new Text("/noticeget.php");
        http = new RetryWorker();
        http.setEndpoint(host,path);
        http.start();

        PageList res;
        res = new PageList();

        res.images = new SpriteCache();

        res.load(105, -1);

        this.closeView = res.createView(105);
        this.closeView.refreshSize();

        res.load(106, -1);

        this.okView = res.createView(106);
        this.okView.refreshSize();

        this.shown = new ObjectList();
        this.queued = new ObjectList();
        this.store = new NoticeStore();

        final byte loadNoExcpt = (byte)2;
        ResourceFile file = new ResourceFile();
        file.mode = loadNoExcpt;
        boolean exists = ResourceFile.exists(this.store.seedKey);

        if (exists)
        {
            file.loadResource(this.store.seedKey);

            PrefStore st = new PrefStore();
            st.read(file);

            ObjectList ks = st.keys();
            int i = 0;
            int keysN = ks.size();

            // Every key other than startKey is taken as one saved notice row and appended to the
            // store's entries in the order keys returns them.
            for (;i < keysN; ++i)
            {
                Text key = (Text)ks.get(i);
                boolean keyEquals = key.equalsText(this.store.startKey);
                if (keyEquals)
                {
                    this.store.startId = st.getInt(this.store.startKey);
                }
                else{
                    ObjectList v = st.getList(key);
                    final ObjectList dstL ;
                    dstL = this.store.entries;
                    BaseState g =(BaseState) v;
                    dstL.add(g);
                }
            }
        }
        else
        {
            // Without a saved seed resource the store is written out at once, holding no rows and
            // startId 0.
            this.store.save();
        }

        int numEntries = this.store.entries.size();
        DateTime d = new DateTime();
        int i = 0;
        while (i < numEntries)
        {
            ObjectList val = (ObjectList)this.store.entries.get(i);
            NoticeEntry entry = new NoticeEntry();

            // Each row is read by position: 0 priority, 1 show-from time, 2 expiry time, 3 picture
            // text, 4 link, 5 body text, so it must hold at least six items.
            Text priority = (Text)val.get(0);

            int pri_i = priority.toInt();
            entry.priority = pri_i;

            Text show_after = (Text)val.get(1);
            int show_after_i = show_after.toInt();
            entry.showFrom = show_after_i;

            Text show_until = (Text)val.get(2);
            int expireAt_i = show_until.toInt();
            entry.expireAt = expireAt_i;

            // Time is read per row; a row expires only once now is past expireAt, so now equal to
            // expireAt still counts as live.
            int now_i = d.currentTime();

            {
                if (now_i <= entry.expireAt)
                {

                }
                else{
                    // Expired notices are dropped from the stored entries.
                    this.store.entries.removeAt(i);
                    // The decrement and increment cancel, so i stays on the same slot, which now
                    // holds the next row; e.g. with three rows and row 0 expired, row 0 is
                    // removed, numEntries drops to 2 and the former row 1 is read next.
                    --i;
                    --numEntries;
                    i++;
                    continue;
                }
            }

            Text textLines = (Text)val.get(3);
            entry.textLines = textLines;

            Text linkUrl = (Text)val.get(4);
            entry.linkUrl = linkUrl;

            Text lines = (Text)val.get(5);
            entry.lines = lines;

            // attach reads textLines and lines, so it runs only after they are set above; rows
            // whose show-from time is still ahead are neither attached nor queued.
            if(now_i >= entry.showFrom){
                AnimationCursor arg = this.okView;
                entry.attach (arg);
                ObjectList v = this.queued;
                v.add(entry);
            }

            ++i;
            {
                BaseState g = (BaseState)entry;
                this.shown.add(g);
            }
            continue;
        }

        this.startId = this.store.startId;

        DeviceInfo device = DeviceInfo.getInstance();

        this.titleFont = device.country;
        this.bodyFont = device.platform;
        this.linkFont = device.language;
        this.pending = new ObjectList();
        this.dismissed = new ObjectList();

        this.state = 2;
        this.current2 = new NoticeEntry();
    }
}

/*
 * Uploads an avatar image as an encrypted multipart form on a background post worker, and applies
 * the server's reply to the player's avatar url. init must run before upload, because upload
 * queues the form on uploadTask, and init is what creates and starts that worker.
 */
package app.village12;

import app.GameState;

import app.config.ConfigNode;
import app.net.MultipartForm;
import app.net.PostWorker;
import app.platform.ByteBuffer;
import app.platform.IndexSearcher;
import app.platform.Text;
import app.protocol.Callback;
import app.protocol.Response;
import avatar.cache.AvatarImageEntry;

public final class AvatarUploader {

    public PostWorker uploadTask;
    public IndexSearcher uploadBuffer;

    /**
     * Copies code into response.type and message into response.message. Only a non-negative code
     * together with a uAvatar field changes the player's avatar url.
     */
    public static Response parseUploadResult(ConfigNode root) {
        GameState client = GameState.getInstance();
        Response response = new Response();
        Text codeKey = new Text("code");

        int code = response.type = root.getInt(codeKey);
        codeKey.setValue("message");
        response.message = root.getText(codeKey);

        if (code >= 0) {
            codeKey.setValue("uAvatar");
            if (root.has(codeKey)) {
                // When the cached image for the old url differs from defaultAvatar.avatarImage, the
                // old url is fetched again before being replaced.
                if (((AvatarImageEntry) client.avatarCache.pageEntries.getEntry(client.player.avatarUrl)).image != client.defaultAvatar.avatarImage) {
                    // The old url's cache entry is removed only when its image is a different
                    // object from the shared default image.
                    client.avatarCache.removeEntry(client.player.avatarUrl);
                }

                client.player.avatarUrl = root.getText(codeKey);
            }
        }

        return response;
    }

    public AvatarUploader() {
        this.uploadBuffer = new IndexSearcher();
    }

    public final void init() {
        if (this.uploadTask == null) {
            this.uploadTask = new PostWorker();
            this.uploadTask.start();
        }
    }

    /**
     * Every field, including the uid in the response node, is set before buildRequestBody runs.
     * The form is queued only after its body has been built.
     */
    public final void upload(Callback callback, ByteBuffer buffer) {
        GameState client = GameState.getInstance();
        MultipartForm form = new MultipartForm();
        form.encrypted = true;
        form.listener = callback;
        form.setFile(buffer, new Text("flag_sd.png"), new Text(".png"));
        form.host = client.stateMachine.apiHost;
        form.version = 6000;
        Text user = new Text();
        user.setValue("user");
        Text avatar = new Text();
        avatar.setValue("avatar");
        form.setParams(user, avatar, Text.fromInt(this.uploadBuffer.nextInt(0, 65535)));
        form.response = new ConfigNode();
        Text uidKey = new Text();
        uidKey.setValue("uid");
        form.response.put(uidKey, client.player.uid);
        client.stateMachine.buildRequestBody(form);
        this.uploadTask.enqueue(form);
    }
}

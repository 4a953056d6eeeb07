package app.platform;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.base.GameContext;

import java.io.IOException;

/**
 * Plays the game's music and sound effects from the assets folder ("sound/<id>.ogg"). A missing
 * file plays nothing. Music loops and is the one piece that stop, pause and resume act on;
 * effects play once and are not tracked.
 */
public final class Sound
{
    private static MediaPlayer music;
    private static boolean paused;

    private Sound()
    {
    }

    /** Starts looping music, replacing the track that plays now. */
    public static synchronized void playMusic(int id)
    {
        stopSound();
        MediaPlayer player = open(id);
        if (player == null)
        {
            return;
        }
        player.setLooping(true);
        player.start();
        music = player;
        paused = false;
    }

    /** Plays an effect once; the player is released when it completes. */
    public static void playEffect(int id)
    {
        MediaPlayer player = open(id);
        if (player == null)
        {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                mp.release();
            }
        });
        player.start();
    }

    public static synchronized void stopSound()
    {
        if (music != null)
        {
            music.stop();
            music.release();
            music = null;
        }
        paused = false;
    }

    public static synchronized void pauseSound()
    {
        if (music != null && music.isPlaying())
        {
            music.pause();
            paused = true;
        }
    }

    public static synchronized void resumeSound()
    {
        if (music != null && paused)
        {
            music.start();
        }
        paused = false;
    }

    private static MediaPlayer open(int id)
    {
        if (GameContext.activityRef == null)
        {
            return null;
        }
        Activity activity = GameContext.getActivity();
        if (activity == null)
        {
            return null;
        }
        AssetFileDescriptor fd;
        try
        {
            fd = activity.getAssets().openFd("sound/" + id + ".ogg");
        }
        catch (IOException e)
        {
            return null;
        }
        MediaPlayer player = new MediaPlayer();
        try
        {
            try
            {
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            }
            finally
            {
                fd.close();
            }
            player.prepare();
        }
        catch (IOException | RuntimeException e)
        {
            player.release();
            return null;
        }
        return player;
    }
}

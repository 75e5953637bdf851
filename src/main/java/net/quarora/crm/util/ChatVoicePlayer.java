/*
 * One shared instance (getInstance) plays chat voice messages. play stops whatever was active,
 * records the message in currentUrl, and either starts a MediaPlayer on the local file or first
 * downloads it on a new thread. The state these paths share (player, currentUrl and status) is
 * guarded by the instance lock. A download result comes back to the main thread through handler
 * before anything starts. One listener, set from outside, hears onPlaying, onCompletion and
 * onStop, so a list can redraw the row whose url it asks getStatus about.
 */
package net.quarora.crm.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.quarora.widgetlib.media.voicerecord.VoicePlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quarora.crm.corelib.constant.Constant;

/**
 * Plays the voice messages of the chat one at a time. A message names its file ("<fileid>.<ext>");
 * a file not yet on the device is downloaded first (status Downloading), then played.
 */
public class ChatVoicePlayer {
    public enum Status {Normal, Downloading, Playing}

    private static ChatVoicePlayer instance;
    /**
     * Carries download results back to the main thread, where the MediaPlayer is then created and
     * started.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    /**
     * The message now downloading or playing, or null when idle. A finished download checks it to
     * see whether it is still wanted.
     */
    private String currentUrl;
    private Status status = Status.Normal;
    private VoicePlayer.OnStatusChangeListener listener;

    public static synchronized ChatVoicePlayer getInstance() {
        if (instance == null) {
            instance = new ChatVoicePlayer();
        }
        return instance;
    }

    /**
     * The status of this message: Normal unless it is the one being downloaded or played.
     */
    public synchronized Status getStatus(String url) {
        return url != null && url.equals(currentUrl) ? status : Status.Normal;
    }

    public void setOnStatusChangeListener(VoicePlayer.OnStatusChangeListener listener) {
        this.listener = listener;
    }

    public synchronized void play(final String url) {
        // Any earlier message is stopped first, which sends onStop if it was downloading or
        // playing. As a result, at most one player is held.
        stopAndDestory();
        currentUrl = url;
        // A relative name is resolved under Constant.PATH, so "abc.amr" maps to
        // Constant.PATH/abc.amr. An absolute path is used as it is.
        final File file = localFile(url);
        if (file.exists()) {
            start(url, file);
            return;
        }
        status = Status.Downloading;
        // The download runs on its own thread without holding the lock, so play and stopAndDestory
        // can run meanwhile.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(url, file);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (ChatVoicePlayer.this) {
                            // Drops a stale result. If another message was played or stop was
                            // called during the download, currentUrl or status no longer match. In
                            // that case nothing plays, and a downloaded file just stays on disk
                            // for the next play.
                            if (!url.equals(currentUrl) || status != Status.Downloading) {
                                return;
                            }
                            if (ok) {
                                start(url, file);
                            } else {
                                // A failed download resets the state to Normal and, since status
                                // was Downloading, tells the listener onStop.
                                stopAndDestory();
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public synchronized void stopAndDestory() {
        if (player != null) {
            // stop() can throw in some player states. The exception is only logged, so release and
            // the reset below still run.
            try {
                player.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        // onStop goes out only when something was downloading or playing, so calling this while
        // idle sends nothing.
        boolean wasActive = status != Status.Normal;
        status = Status.Normal;
        currentUrl = null;
        if (wasActive && listener != null) {
            listener.onStop();
        }
    }

    /**
     * The length of an audio file in whole seconds (0 when it cannot be read).
     */
    public static int getDuration(String path) {
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
            // Milliseconds are rounded to the nearest second: 1499 ms gives 1, and 1500 ms gives
            // 2.
            return Math.round(mp.getDuration() / 1000f);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            mp.release();
        }
    }

    private void start(final String url, File file) {
        try {
            player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            // On completion the player is freed and the state reset under the lock. The listener
            // is then told onCompletion outside the lock, and onStop is not sent.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    synchronized (ChatVoicePlayer.this) {
                        mp.release();
                        player = null;
                        status = Status.Normal;
                        currentUrl = null;
                    }
                    if (listener != null) {
                        listener.onCompletion();
                    }
                }
            });
            // prepare is synchronous, so an unreadable file fails here. The catch then resets
            // everything through stopAndDestory.
            player.prepare();
            player.start();
            // Status becomes Playing only after start has succeeded.
            status = Status.Playing;
            if (listener != null) {
                listener.onPlaying(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopAndDestory();
        }
    }

    private static File localFile(String url) {
        File file = new File(url);
        return file.isAbsolute() ? file : new File(Constant.PATH, url);
    }

    private static boolean download(String url, File file) {
        String name = file.getName();
        // The server id is the file name without its last extension: "abc.amr" gives "abc",
        // "a.b.amr" gives "a.b", and a name with no dot is used whole.
        String fileid = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        HttpURLConnection connection = null;
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(HttpUtil.getFileDownLoadUrl(fileid)).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // Data goes to a ".tmp" sibling and is renamed only after a complete copy. This keeps
            // a half-written file away from the real path that play checks with exists().
            File tmp = new File(file.getPath() + ".tmp");
            InputStream in = connection.getInputStream();
            OutputStream out = null;
            boolean done = false;
            try {
                out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                out = null;
                done = true;
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Exception ignored) {
                    }
                }
                // An interrupted copy deletes the partial temp file.
                if (!done) {
                    tmp.delete();
                }
                in.close();
            }
            return tmp.renameTo(file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

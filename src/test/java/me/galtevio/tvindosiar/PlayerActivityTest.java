/*
 * Checks PlayerActivity, opened with a snap in "index" and a video in "video", on a feed saved in
 * setUp where snap 0's first two videos are YouTube links. The tests cover setting the player up,
 * restarting it with refresh, closing it with back, turning YouTube links into a stream through
 * /get_video_info on the Net server, and posting reports both from the report dialog and on a
 * playback error.
 */
package me.galtevio.tvindosiar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cn.jzvd.Jzvd;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZMediaSystem;

import com.squareup.picasso.PicassoProvider;

import java.net.URLEncoder;

import me.galtevio.tvindosiar.adapters.ParseJSON;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    @Before
    public void setUp() {
        Net.reset();
        // As the host does with the manifest's providers: Picasso takes its context from its own.
        Robolectric.setupContentProvider(PicassoProvider.class, "me.galtevio.tvindosiar.com.squareup.picasso");
        String feed = Net.feed(2, 3, "http://media/").replace("http://media/0/0", "https://youtu.be/abc")
                .replace("http://media/0/1", "https://www.youtube.com/watch?v=xyz");
        new ParseJSON(RuntimeEnvironment.getApplication()).save(feed);
    }

    PlayerActivity play(int snap, int video) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("index", snap).putExtra("video", video);
        // setup() drives the activity through create, start and resume.
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    static String url(SuperVideoPlayer player) {
        // The data source stays null until a URL is set, which for YouTube links happens only
        // after the lookup returns.
        return player.jzDataSource == null ? null : player.jzDataSource.getCurrentUrl().toString();
    }

    @Test
    public void setsVideoUpRefreshRestartsBackCloses() {
        PlayerActivity player = play(1, 2);
        SuperVideoPlayer v = player.findViewById(R.id.videoplayer);
        // A plain link goes to the player unchanged, with its title, the player shown, the preload
        // view hidden and preparation begun.
        assertEquals("http://media/1/2", url(v));
        assertEquals("V2", v.jzDataSource.title);
        assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.preload).getVisibility());
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, v.currentState);

        // Releasing puts the player back to NORMAL, so the next check shows that refresh alone
        // starts preparing again.
        Jzvd.releaseAllVideos();
        assertEquals(Jzvd.CURRENT_STATE_NORMAL, v.currentState);
        player.findViewById(R.id.refresh).performClick();
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, v.currentState);

        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    @Test
    public void youtubeLinksResolveToStream() throws Exception {
        Net.replies.put("/get_video_info", "status=ok&hlsvp=http%3A%2F%2Fmedia%2Fhls.m3u8");
        SuperVideoPlayer hls = play(0, 0).findViewById(R.id.videoplayer);
        Net.await(() -> "http://media/hls.m3u8".equals(url(hls)));
        assertTrue(Net.requests.get(0).startsWith("GET /get_video_info?video_id=abc\n"));

        Net.reset();
        String map = "url=" + URLEncoder.encode("http://media/a.mp4", "UTF-8") + "&itag=22,url=b";
        Net.replies.put("/get_video_info", "url_encoded_fmt_stream_map=" + URLEncoder.encode(map, "UTF-8"));
        SuperVideoPlayer mp4 = play(0, 1).findViewById(R.id.videoplayer);
        Net.await(() -> "http://media/a.mp4".equals(url(mp4)));
        // For a watch link, the v parameter "xyz" becomes the video_id.
        assertTrue(Net.requests.get(0).startsWith("GET /get_video_info?video_id=xyz\n"));
    }

    @Test
    public void reportsArePosted() {
        // Net records a request as the method and path, so this is how the report POST appears.
        String report = "POST /macros/s/YOUR_SCRIPT_ID/exec";
        PlayerActivity player = play(1, 2);
        // Sending the first dialog with empty fields posts nothing, since the only request the
        // test later sees carries the second dialog's name and message.
        player.findViewById(R.id.report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        player.findViewById(R.id.report).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.report_name)).setText("Ann");
        ((TextView) dialog.findViewById(R.id.report_msg)).setText("No sound");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Net.await(() -> Net.requests.size() == 1);
        // The body is "#report", the video's title and link, a blank line, then "name:" and the
        // message.
        assertEquals(report + "\n#report\nV2\nhttp://media/1/2\n\nAnn:\nNo sound", Net.requests.get(0));

        // The player starts on its surface, then fails as a device's would on a broken stream.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media/1/2"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        JZMediaManager.savedSurfaceTexture = null;
        // Robolectric draws nothing, so the texture listener is called by hand to give the player
        // its surface.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 220);
        JZMediaSystem media = (JZMediaSystem) JZMediaManager.instance().jzMediaInterface;
        // Playback starts off the main thread, so the test waits until the shadow player reports
        // STARTED.
        Net.await(() -> media.mediaPlayer != null && shadowOf(media.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
        // A playback error posts an "#ERROR" report with only the title and link.
        shadowOf(media.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Net.await(() -> Net.requests.size() == 2);
        assertEquals(report + "\n#ERROR\nV2\nhttp://media/1/2", Net.requests.get(1));
    }
}

/*
 * Checks data rules that need no screen: ParseJSON gives a video with an empty image its snap's
 * image, and VideoFile takes a YouTube link's thumbnail.
 */
package me.galtevio.tvindosiar;

import static org.junit.Assert.*;

import java.util.ArrayList;

import me.galtevio.tvindosiar.adapters.ParseJSON;
import me.galtevio.tvindosiar.adapters.VideoFile;
import me.galtevio.tvindosiar.adapters.VideoSnap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Test
    public void parseJsonFallsBackToSnapImage() {
        ParseJSON json = new ParseJSON(RuntimeEnvironment.getApplication());
        // With nothing saved yet the list is empty, not null.
        assertTrue(json.getVideoSnaps().isEmpty());

        json.save("[{\"title\":\"S\",\"image\":\"snap.png\",\"video\":["
                + "{\"title\":\"a\",\"video\":\"http://m/1\",\"image\":\"\",\"time\":\"1:00\"},"
                + "{\"title\":\"b\",\"video\":\"http://m/2\",\"image\":\"own.png\",\"time\":\"2:00\"}]}]");
        ArrayList<VideoSnap> snaps = json.getVideoSnaps();
        assertEquals(1, snaps.size());
        // Video "a" has an empty image, so it takes the snap's image, while "b" keeps its own.
        assertEquals("snap.png", snaps.get(0).getVideo().get(0).getImage());
        assertEquals("own.png", snaps.get(0).getVideo().get(1).getImage());
        assertEquals("2:00", snaps.get(0).getVideo().get(1).getTime());
    }

    @Test
    public void youtubeLinksTakeTheirThumbnail() {
        // The id comes from the youtu.be path or from the v parameter. For a watch link the id
        // stops before "&t=5", giving "xyz", and goes into the i.ytimg.com hqdefault address.
        // Other links keep the image they were given.
        assertEquals("https://i.ytimg.com/vi/abc/hqdefault.jpg",
                new VideoFile("t", "https://youtu.be/abc", "snap.png", "", "").getImage());
        assertEquals("https://i.ytimg.com/vi/xyz/hqdefault.jpg",
                new VideoFile("t", "https://www.youtube.com/watch?v=xyz&t=5", "snap.png", "", "").getImage());
        assertEquals("snap.png", new VideoFile("t", "http://m/1", "snap.png", "", "").getImage());
    }
}

/*
 * Checks AudioRecorder under Robolectric: recording configures a shadowed MediaRecorder, playback
 * follows ShadowMediaPlayer's looper-driven clock, and missing files give false or null. Each test
 * starts the game and points the recorder at voice.m4a in a fresh temporary folder.
 */
package com.valtavia.secretgarden;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;

import org.cocos2dx.cpp.Game;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String path;

    @Before
    public void startGame() {
        Game.start();
        path = new File(folder.getRoot(), "voice.m4a").getPath();
        AudioRecorder.InitRecorder(path);
    }

    @Test
    public void recordsFromTheMicIntoTheGivenFile() throws Exception {
        assertTrue(AudioRecorder.CheckMic());
        assertTrue(AudioRecorder.StartRecord(path));

        // _recorder is a private static field, read by reflection to reach the MediaRecorder's
        // shadow.
        Field field = AudioRecorder.class.getDeclaredField("_recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(null));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(path, recorder.getOutputPath());

        // starting again while recording stops the recording
        assertFalse(AudioRecorder.StartRecord(path));
        // Once the refused start has stopped the recording, the next start succeeds again.
        assertTrue(AudioRecorder.StartRecord(path));
        AudioRecorder.StopRecord();
        assertNotEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
    }

    @Test
    public void playsTheRecordingAndTellsTheGameAtItsEnd() throws Exception {
        Files.write(new File(path).toPath(), new byte[] { 1, 2, 3 });
        // Registers the file as media of 1500 ms with no preparation delay, so playback starts at
        // once and ends after 1500 ms of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));

        assertTrue(AudioRecorder.PlayRecord(path));
        assertTrue(AudioRecorder.IsPlaying());
        // GetRecordDuration gives seconds, so 1500 ms becomes 1.5.
        assertEquals(1.5f, AudioRecorder.GetRecordDuration(), 0.001f);
        assertArrayEquals(new byte[] { 1, 2, 3 }, AudioRecorder.GetRecordFileData());

        // Advancing the main looper by the full 1500 ms lets the player complete, which ends
        // playing and makes the call to the game's nativeOnPlayComplete.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(AudioRecorder.IsPlaying());
        assertEquals("[nativeOnPlayComplete]", Game.nativeCalls().toString());
    }

    @Test
    public void missingRecordingGivesNothing() {
        assertFalse(AudioRecorder.PlayRecord(path));
        assertNull(AudioRecorder.GetRecordFileData());

        AudioRecorder.InitRecorder(folder.getRoot().getPath()); // there, but no file to open
        assertNull(AudioRecorder.GetRecordFileData());
    }
}

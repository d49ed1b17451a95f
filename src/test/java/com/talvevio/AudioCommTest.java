/*
 * Checks `AudioComm`, which talks to the flash over the headset jack: commands go out as frames of
 * tone bursts on an `AudioTrack`, and answers come back as Manchester coded samples from an
 * `AudioRecord`. The `Speaker` shadow keeps every short written in a static list, and
 * `ShadowAudioRecord` sources feed prepared samples to the reads, so both are reset after each
 * test. `answer` builds the samples a flash would send back for given bytes, and `hear` makes
 * every read return them.
 */
package com.talvevio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.media.AudioRecord;
import android.media.AudioTrack;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioCommTest.Speaker.class)
public class AudioCommTest {
    /**
     * 278 * 2 + 18 * 2 * 14 = 1060 shorts a frame: 14 slots of 18 stereo samples, 36 shorts each,
     * after 556 shorts of silence.
     */
    private static final int FRAME = 278 * 2 + 18 * 2 * 14; // silence, header, 8 bits, parity (stereo shorts)
    /**
     * The first data bit is slot 5: 556 + 5 * 36 = 736 shorts into a frame.
     */
    private static final int FIRST_BIT = 278 * 2 + 18 * 2 * 5;

    /** The headset output: ShadowAudioTrack does not keep what is written as shorts. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Static because Robolectric makes its own shadow instance, so the test reads the list
         * through the class.
         */
        static final List<Short> played = new ArrayList<>();

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            for (int i = offset; i < offset + size; i++) {
                played.add(data[i]);
            }
            // Reporting every short as written lets the caller see the write as complete.
            return size;
        }
    }

    /** A microphone that cannot record in stereo at 48 kHz. */
    @Implements(AudioRecord.class)
    public static class MonoMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // An error for the minimum buffer size is how the recorder turns down the requested
            // format.
            return AudioRecord.ERROR_BAD_VALUE;
        }
    }

    @After
    public void tearDown() {
        Speaker.played.clear();
        // Without this, a source set by one test would feed the reads of the next.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void bytesGoOutAsToneFramesAndComeBackFromTheMicrophone() {
        byte[] command = {0x12, (byte) 0xb4};
        AudioComm audio = new AudioComm();
        audio.init(RuntimeEnvironment.getApplication(), null);

        audio.controlTransfer(command, 2, 0);
        // Two bytes give three frames, 3 * 1060 shorts.
        assertEquals(3 * FRAME, Speaker.played.size()); // each byte, then a 0
        for (int frame = 0; frame < 3; frame++) {
            int value = 0;
            int ones = 0;
            for (int bit = 0; bit < 9; bit++) { // a bit is a tone burst or silence, LSB first, then even parity
                // Sampling 4 shorts into each 36-short slot reads whether that slot carries a tone
                // or silence.
                boolean tone = Speaker.played.get(frame * FRAME + FIRST_BIT + bit * 36 + 4) != 0;
                // Only slots 0 to 7 build the value; slot 8 is the parity bit and counts only
                // towards `ones`.
                value |= (tone && bit < 8 ? 1 : 0) << bit;
                ones += tone ? 1 : 0;
            }
            assertEquals(frame < 2 ? command[frame] & 0xff : 0, value);
            // An even count of ones over data and parity is even parity.
            assertEquals(0, ones % 2);
        }

        // The flash's answer here echoes the command, so decoding it must give the same two bytes.
        short[] recorded = answer(command);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                System.arraycopy(recorded, 0, data, offset, recorded.length);
                return recorded.length;
            }
        });
        byte[] result = new byte[2];
        assertEquals(2, audio.readResult(result, 0));
        assertArrayEquals(command, result);
    }

    @Test
    public void silenceAndTheRestOfAnAnswerGiveNoByte() {
        byte[] command = {0x12, (byte) 0xb4};
        AudioComm audio = new AudioComm();
        audio.init(RuntimeEnvironment.getApplication(), null);
        // 2000 zero samples hold no edges, so no byte is read.
        hear(new short[2000]);
        assertEquals(0, audio.readResult(new byte[2], 0));

        // one read ends just past the rising edge of the second byte's stop bit, the next hears the rest
        short[] recorded = answer(command);
        // Each byte is 4 low, 1 high, 2 start, 16 data, 2 parity, 2 stop and 2 high halves, 29 in
        // all; the stop bit's low half is 25 and its rise is at half 26, so the cut falls 2 shorts
        // past it: (29 + 26) * 10 + 2 = 552.
        int cut = (29 + 26) * 10 + 2; // a byte is 29 halves of 10 shorts; its stop bit rises at half 26
        hear(Arrays.copyOf(recorded, cut));
        byte[] result = new byte[2];
        assertEquals(2, audio.readResult(result, 0));
        assertArrayEquals(command, result);
        hear(Arrays.copyOfRange(recorded, cut, recorded.length));
        // What is left after the cut, the end of the stop bit and the trailing levels, holds no
        // start of a byte.
        assertEquals(0, audio.readResult(new byte[2], 0));
    }

    @Test
    @Config(shadows = MonoMicrophone.class)
    public void initFailsWhenTheMicrophoneCannotRecord() {
        assertFalse(new AudioComm().init(RuntimeEnvironment.getApplication(), null));
    }

    private static void hear(short[] recorded) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Each read hands back the whole array from its start, whatever size was asked
                // for.
                System.arraycopy(recorded, 0, data, offset, recorded.length);
                return recorded.length;
            }
        });
    }

    // the flash's answer: per byte a start, 8 bits LSB first, even parity and a stop bit, Manchester
    // coded in 10-sample bits (1 rises, 0 falls at mid-bit), left and right channels alike
    private static short[] answer(byte[] bytes) {
        List<Boolean> halves = new ArrayList<>();
        for (byte b : bytes) {
            addLevel(halves, false, 4);
            addLevel(halves, true, 1);
            addBit(halves, false); // start
            int ones = 0;
            for (int i = 0; i < 8; i++) {
                boolean one = (b >> i & 1) != 0;
                ones += one ? 1 : 0;
                addBit(halves, one);
            }
            addBit(halves, ones % 2 != 0);
            addBit(halves, true); // stop
            addLevel(halves, true, 2);
        }
        addLevel(halves, false, 4);
        // Each half bit is 5 stereo sample pairs, 10 shorts, both channels at the same level.
        short[] samples = new short[halves.size() * 5 * 2];
        for (int i = 0; i < samples.length; i++) {
            // A high half is the largest positive short and a low half its negative, keeping the
            // two levels symmetric.
            samples[i] = halves.get(i / 10) ? Short.MAX_VALUE : -Short.MAX_VALUE;
        }
        return samples;
    }

    private static void addBit(List<Boolean> halves, boolean one) {
        // The low half then the high half makes a 1 rise at mid-bit, and the reverse makes a 0
        // fall.
        halves.add(!one);
        halves.add(one);
    }

    private static void addLevel(List<Boolean> halves, boolean high, int count) {
        for (int i = 0; i < count; i++) {
            halves.add(high);
        }
    }
}

/*
 * Turns command bytes into stereo audio bursts and decodes reply bytes from microphone samples.
 * Transmit frames use a shared buffer, built once by initTxBytes, that holds leading silence and a
 * fixed header. playTxTone then writes eight data bits, least significant first, and a parity bit
 * into it: each 1 is a short 2500 Hz sine burst on both channels and each 0 is silence. Receiving
 * reads stereo PCM, keeps the left channel and runs it through an edge-timing state machine whose
 * fields persist between calls. init(Context, Object) must succeed before any play or read method
 * is called.
 */
package com.talvevio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.BitSet;

public class AudioComm implements FlashComm {
	private static String TAG = "AudioComm";

	/**
	 * An edge interval counts as a bit only when it is strictly between these two sample counts,
	 * so 8 to 14 samples.
	 */
	private static final int RX_SHORT = 7;
	private static final int RX_LONG = 15;	// 解码的长短脉冲时长
	/**
	 * Samples at or above roughly half of full scale read as level 1; all others read as 0.
	 */
	private static final int RX_THRESHOLD = 16383;
	private static final int RX_SAMPLE_NUM_OF_BIT = 10;

	private static final int AUDIO_SAMPLE_RATE = 48000;
	private static final int TX_COMMAND_FREQUENCY = 2500;
	/**
	 * Each transmitted bit lasts 18 sample frames, so its slot takes 36 shorts in the interleaved
	 * stereo buffer.
	 */
	private static final int TX_SAMPLE_NUM_OF_BIT = 18;
	private static final int AMPLITUDE = Short.MAX_VALUE;
	private static final int COMMAND_BITS_LENGTH = 8;
	private static final int HEAD_BIT_LENGTH = 5;
	/**
	 * Leading silence in frames; in the stereo buffer it takes 556 shorts.
	 */
	private static final int SPACE_SAMPLE_NUM = 278;
	private static final short SPACE_12MS[] = new short[528];

	private static enum uart_state_enum	/*	UART解码状态机	*/
	{
		STARTBIT,		/*	等待起始位	*/
		SAMEBIT,		/*	等待信号没有变化*/
		NEXTBIT,		/*	等待信号变换	*/
		STOPBIT,		/*	等待停止位	*/
		STARTBIT_FALL,  /* 起始位的下降沿 */
		DECODE 			/* 曼彻斯特解码  */
	};

	/**
	 * Decoder state lives in fields, so a byte whose samples span two reads can still be finished
	 * on the next call.
	 */
	private uart_state_enum mDecState = uart_state_enum.STARTBIT;
	private int mRxPhase = 0;
	private int mRxLastPhase = 0;
	private int mRxSample = 0;
	private int mRxLastSample = 0;
	private int mRxParity = 0;
	private byte mRxResultByte = 0;
	private int mRxBitNum = 0;
	private int mRxPosOfBuffer =  0;

	private Context mContext = null;
	private AudioRecord mAudioRecord = null;
	private AudioTrack mAudioTrack = null;
	private int mAudioOutBufferSize = 0;
	private int mAudioInBufferSize = 0;
	private BitSet mTxBitHead = null;
	/**
	 * Write cursor into mTxSoundBuffer, counted in shorts.
	 */
	private int mIndexOfBuffer = 0;
	private short[] mTxSoundBuffer = null;


	/* 初始化变量 */
	private void initTxBytes() {
		// 前导静音 + 头部、命令位和校验位（立体声）
		mTxSoundBuffer = new short[SPACE_SAMPLE_NUM * 2
				+ TX_SAMPLE_NUM_OF_BIT * 2 * (COMMAND_BITS_LENGTH + HEAD_BIT_LENGTH + 1)];
		mTxBitHead = new BitSet(HEAD_BIT_LENGTH);
		mTxBitHead.set(1);
		mTxBitHead.set(3);
		mIndexOfBuffer = SPACE_SAMPLE_NUM * 2;
		// encoding the header
		for(int i=0;i<=mTxBitHead.length();i++) {
			if (mTxBitHead.get(i)) {
				mIndexOfBuffer += encodeOneBit(mTxSoundBuffer, mIndexOfBuffer);
			} else {
				mIndexOfBuffer += TX_SAMPLE_NUM_OF_BIT * 2;
			}
		}
	}

	/* 将一位编码到声音数组中  */
	private int encodeOneBit(short generatedSnd[], int index) {
		int i = 0;
		double val;
		short valStereo;
		for(i = 0; i < TX_SAMPLE_NUM_OF_BIT; i++) {
			// 48000 / 2500 gives 19.2 samples per cycle, so an 18-sample burst covers about 0.94
			// of a cycle and starts at phase zero.
			val = Math.sin(i * 2 * Math.PI * TX_COMMAND_FREQUENCY / AUDIO_SAMPLE_RATE);
			valStereo = (short) (val * AMPLITUDE);
			generatedSnd[index++] = valStereo;
			generatedSnd[index++] = valStereo;	// 立体声2路是同样的发送信息。
		}
		return TX_SAMPLE_NUM_OF_BIT * 2;
	}

	/**
	 * initTxBytes runs first, so the transmit buffer exists even if audio setup throws and this
	 * method returns false.
	 */
	public boolean init() {
		initTxBytes();

		AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The music stream is raised to its maximum volume before the track is created.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mMaxVolume, AudioManager.FLAG_PLAY_SOUND);
		try {
			// Twice the minimum buffer size is used for both directions. playSinTone and
			// readResultTone reuse these sizes as short counts.
			mAudioOutBufferSize = AudioTrack.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT) * 2;
			mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, mAudioOutBufferSize, AudioTrack.MODE_STREAM);
			mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
			mAudioTrack.setAuxEffectSendLevel(AudioTrack.getMaxVolume());
			mAudioTrack.play();
			Log.d(TAG, "maxJitter:" + mAudioOutBufferSize);
			mAudioInBufferSize = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
					AudioFormat.ENCODING_PCM_16BIT) * 2;
			mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AUDIO_SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT,
					mAudioInBufferSize);
			mAudioRecord.startRecording();
		} catch (RuntimeException e) {
			Log.e(TAG, "Init Audio System Error");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/* 将一位编码成方波  */
	private int encodeOneBitToSquare(short generatedSnd[], int index, Boolean isHight) {
		int i = 0;
		double val;
		short valStereo;
		for(i = 0; i < TX_SAMPLE_NUM_OF_BIT; i++) {
			if(isHight) {
				val = Math.sin(Math.PI / 2);
			} else {
				val = -Math.sin(Math.PI / 2);
			}
			valStereo = (short) (val * AMPLITUDE);
			generatedSnd[index++] = valStereo;
			generatedSnd[index++] = valStereo;	// 立体声2路是同样的发送信息。
		}
		return TX_SAMPLE_NUM_OF_BIT * 2;
	}

	public boolean playTxSquareTone(byte command) {
		if (null == mAudioTrack)
			return false;
		Log.d(TAG, "cplayTxSquareTone ommand: 0x"+Integer.toHexString(command));
		// Same size as the silence-led buffer, but the square frame is written from index 0. The
		// 504 shorts of bits come first and the trailing 556 shorts stay zero.
		short generaterSnd[] = new short[SPACE_SAMPLE_NUM * 2
				+ TX_SAMPLE_NUM_OF_BIT * 2 * (COMMAND_BITS_LENGTH + HEAD_BIT_LENGTH + 1)];
		int index = 0;
		for(int i = 0; i <= mTxBitHead.length(); i++) {
			index += encodeOneBitToSquare(generaterSnd, index, mTxBitHead.get(i));
		}
		int countForPairity = 0;
		for(int i = 0; i < COMMAND_BITS_LENGTH; i++) {
			// Gives 0 or 1 for bit i. For bit 7 of a negative byte, the sign-extended int still
			// yields 128 / 128 = 1.
			byte txCommandBit = (byte) ((command & (1 << i)) / (1 << i));
			if (1 == txCommandBit) {	// 此bit为1
				index += encodeOneBitToSquare(generaterSnd, index, true);
				countForPairity++;
			} else {
				index += encodeOneBitToSquare(generaterSnd, index, false);
			}
		}
		// Example: command 0x03 has two ones, so the parity bit is low and the frame keeps an even
		// count of ones.
		index += encodeOneBitToSquare(generaterSnd, index, countForPairity % 2 != 0);	// 偶数个1用一个1做偶校验位，即填0；奇数个1做偶校验位，即填1。
		mAudioTrack.write(generaterSnd, 0, generaterSnd.length);
		return true;
	}

	public boolean playTxTone(byte command) {
		if (null == mAudioTrack)
			return false;
		Log.d(TAG, "command: 0x"+Integer.toHexString(command));
        // Every call rewinds to the end of the header and clears the bit slots, so bits from the
        // previous command do not remain. When the parity is even, its slot stays silent.
        mIndexOfBuffer = 736;
        for(int i = mIndexOfBuffer; i < mTxSoundBuffer.length; i++) {
            mTxSoundBuffer[i] = 0;
		}
		int countForPairity = 0;
		for(int i = 0; i < COMMAND_BITS_LENGTH; i++) {
			byte txCommandBit = (byte) ((command & (1 << i)) / (1 << i));
			if (1 == txCommandBit) {	// 此bit为1
				mIndexOfBuffer += encodeOneBit(mTxSoundBuffer, mIndexOfBuffer);
				countForPairity++;
			} else {
				mIndexOfBuffer += TX_SAMPLE_NUM_OF_BIT * 2;
			}
		}
		if(countForPairity % 2 != 0)	// 偶数个1用一个1做偶校验位，即填0；奇数个1做偶校验位，即填1。
			mIndexOfBuffer += encodeOneBit(mTxSoundBuffer, mIndexOfBuffer);
		mAudioTrack.write(mTxSoundBuffer, 0, mTxSoundBuffer.length);
		return true;
	}

	public void playZeroTone12MS() {
		// Writes 528 zero shorts, which is 264 silent stereo frames.
		mAudioTrack.write(SPACE_12MS, 0, SPACE_12MS.length);
	}
	
	public boolean playSinTone(int FreqofTone, Boolean isSameDirect) {
		short generatedSnd[] = new short[mAudioOutBufferSize];
		short valStereo = 0;
		int index = 0;
		for (int j = 0; j < mAudioOutBufferSize / 2; ++j) {
			// The phase restarts at zero on each call. When isSameDirect is false, the right
			// channel is the negated left channel.
			double val = Math.sin(j * 2 * Math.PI * FreqofTone / AUDIO_SAMPLE_RATE);
			valStereo = (short) (val * AMPLITUDE);
			generatedSnd[index++] = valStereo;
			if(isSameDirect)
				generatedSnd[index++] = valStereo;
			else
				generatedSnd[index++] = (short) -valStereo;
		}
		mAudioTrack.write(generatedSnd, 0, generatedSnd.length);
		return true;
	}

	/* decode Mancester byte */
	private boolean decodeMancesterByte(short[] audioMonoBuffer, int pos) {
		boolean findNewByte = false;
		for (int i = pos; i < audioMonoBuffer.length; i++) {
			short sample = audioMonoBuffer[i];
			mRxPhase++;
			// Each sample advances mRxPhase, and only level changes are examined.
			mRxSample = (sample >= RX_THRESHOLD) ? 1 : 0;
			if (mRxSample != mRxLastSample) {
				// deltaT is the number of samples since the last accepted edge.
				int deltaT = mRxPhase - mRxLastPhase;
				switch (mDecState) {
					case STARTBIT:
						if ((mRxLastSample == 0) && (mRxSample == 1)) {
							mDecState = uart_state_enum.STARTBIT_FALL;
							// Phase counting restarts at the rising edge. The falling edge that
							// follows must come 8 to 14 samples later to begin a byte.
							mRxPhase = 0;
						}
						break;
					case STARTBIT_FALL:
						if ((RX_SHORT < deltaT) && (deltaT < RX_LONG)) {
							mRxBitNum = 0;
							mRxParity = 0;
							mRxResultByte = 0;
							mDecState = uart_state_enum.DECODE;
						} else {
							// enter illigel, return startBit
							mDecState = uart_state_enum.STARTBIT;
							mRxLastSample = 0;
							mRxSample = 0;
						}
						break;
					case DECODE:
						if ((RX_SHORT < deltaT) && (deltaT < RX_LONG)) {
							if (mRxBitNum < 8) {
								// Each new level is shifted in at bit 7, so the first bit received
								// ends at bit 0. For example, the levels 1,0,0,0,0,0,0,0 decode to
								// 0x01.
								mRxResultByte = (byte) (((mRxResultByte & 0xff) >> 1) + (mRxSample << 7));
								mRxBitNum++;
								mRxParity += mRxSample;
							} else if (mRxBitNum == 8) {	// 校验位
								// The ninth bit must equal the low bit of the count of ones, which
								// is even parity.
								if (mRxSample != (mRxParity & 0x01)) {	// 校验出错
									// enter illigel, return startBit
									mDecState = uart_state_enum.STARTBIT;
									mRxLastSample = 0;
									mRxSample = 0;
									break;
								}
								mRxBitNum++;
							} else {	// 应该是最后的停止位了
								if (1 == mRxSample) {
									findNewByte = true;
									mDecState = uart_state_enum.STARTBIT;
									mRxLastSample = mRxSample;
									// Decoding resumes from this index. mRxLastPhase is left
									// unchanged because the method returns here.
									mRxPosOfBuffer = i;
									Log.d(TAG, "receive a valid byte: " + mRxResultByte
											+ "index : " + mRxPosOfBuffer);
									return findNewByte;
								} else {
									// enter illigel, return startBit
									mDecState = uart_state_enum.STARTBIT;
									mRxLastSample = 0;
									mRxSample = 0;
									break;
								}
							}
						} else if (deltaT > RX_LONG) {
							// enter illigel, return startBit
							mDecState = uart_state_enum.STARTBIT;
							mRxLastSample = 0;
							mRxSample = 0;
							break;
						} else {
							// A too-short interval, or exactly 15 samples, is skipped without
							// moving mRxLastPhase. The next interval is then measured from the
							// last accepted edge.
							mRxLastSample = mRxSample;
							continue;
						}
						break;
					default:
						break;
				}
				mRxLastPhase = mRxPhase;
			}
			mRxLastSample = mRxSample;
		}
		// Reset paths force the level to 0, so if the line is high, the next high sample counts as
		// a fresh rising edge in STARTBIT.
		mRxPosOfBuffer = audioMonoBuffer.length;
		return false;
	}

	public int readResultTone(byte[] resultByte) {
		int resultCount = 0;
		short audioData[] = new short[mAudioInBufferSize];
		int readsize = mAudioRecord.read(audioData, 0, mAudioInBufferSize);
		if (AudioRecord.ERROR_INVALID_OPERATION != readsize) {
			// note: only the left channel samples are decoded
			int lAudioDateLen = readsize / 2;
			short[] lAudioData = new short[lAudioDateLen];
			for (int i = 0;i < lAudioDateLen;i++) {
				lAudioData[i] = audioData[2 * i];
			}
			// When no byte is found, decodeMancesterByte moves mRxPosOfBuffer to the end of the
			// buffer, which ends the loop.
			while (mRxPosOfBuffer < lAudioData.length) {
				if (decodeMancesterByte(lAudioData, mRxPosOfBuffer)) {
					resultCount++;
				} else {
					continue;
				}
				if (1 == resultCount) {
					resultByte[0] = mRxResultByte;
				} else {
					// Repeats of the first byte are merged into one, so the result is 0, 1 or 2
					// distinct bytes. resultByte needs room for two.
					if (resultByte[0] != mRxResultByte) {
						resultByte[1] = mRxResultByte;
						break;
					} else {
						resultCount = 1;
					}
				}
			}
		}
		mRxResultByte = 0;
		// The next read scans its own new buffer from index 0, while the state machine keeps its
		// phase and state.
		mRxPosOfBuffer = 0;
		return resultCount;
	}

	void uninit() {
		if (null != mAudioTrack) {
			mAudioTrack.stop();
			mAudioTrack.release();
		}
		if (null != mAudioRecord) {
			mAudioRecord.stop();
			mAudioRecord.release();
		}
	}

	/* implement interface FlashComm */
	@Override
	public boolean init(Context context, Object deviceHandler) {
		if (null == context) {
			return false;
		}
		mContext = context;
		return init();
	}

	@Override
	public boolean unInit() {
		uninit();
		return true;
	}

	@Override
	public boolean controlTransfer(byte[] command, int commandSize, int timeout) {
		// At least two command bytes are required.
		if ((command == null) || (commandSize <= 1)) {
			return false;
		}
		for(int i = 0; i < commandSize; i++) {
			Log.d(TAG, "controlTransfer command: 0x" + Integer.toHexString(command[i]));
			playTxTone(command[i]);
		}
		// A trailing zero byte frame follows the commands.
		playTxTone((byte)0);
		return true;
	}

	@Override
	public int readResult(byte[] receiveData, int timeout) {
		return readResultTone(receiveData);
	}

	@Override
	public boolean transferSinTone(int freqOfTone) {
		return playSinTone(freqOfTone, true);
	}

	@Override
	public int getDeviceType() {
		return DEVICE_TYPE_MIC;
	}
}

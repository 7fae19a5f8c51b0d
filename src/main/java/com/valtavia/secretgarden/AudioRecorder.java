/*
 * Records microphone audio to a file and plays files back, through static methods called from
 * native game code. The methods share one recorder, one player, the audio manager and a recording
 * flag. InitRecorder must run first, because it creates the objects every other call uses.
 * StartRecord and StopRecord toggle the flag. PlayRecord plays a file and reports its end to
 * native code through OnPlayComplete. GetRecordFileData returns the bytes of whichever path was
 * last passed to InitRecorder, StartRecord or PlayRecord.
 */
package com.valtavia.secretgarden;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.cocos2dx.cpp.AppActivity;

// Audio recording and playback methods invoked from the native code.
public class AudioRecorder
{
	// member variables
	private static boolean _recording = false;		// current recording status
	private static MediaRecorder _recorder;			// media recorder
	private static MediaPlayer _player;				// media player
	private static String _outputFile;
	private static AudioManager _audioManager;

	// check mic;
	public static boolean CheckMic() {
		 Log.d("Audio Recorder", "CheckMic");
		 // Returns true without querying any device state.
		 return true;
	}
	
	/**
	 * initialize the audio recorder
	*/
	public static void InitRecorder(String path) {
		Log.d("Audio Recorder", "Initializing...");
		// The routing mode is switched on this manager: communication mode for recording, normal
		// mode with speakerphone for playback.
		_audioManager = (AudioManager) AppActivity.getAppContext().getSystemService(Context.AUDIO_SERVICE);
	    
		_outputFile = path;

		// Calling InitRecorder again replaces both the recorder and the player.
		_recorder = new MediaRecorder();
		_player = new MediaPlayer();
	}

	/**
	 * StartRecord 
	*/
	public static boolean StartRecord(String path) {
		Log.d("Audio Recorder", "StartRecord...");
		_outputFile = path;
		
		_audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		
		boolean result = false;
		// Resetting an idle recorder returns it to its initial state, so the setters below can be
		// applied in the order MediaRecorder requires: source, format, encoder, output file.
		if (!_recording) {
			_recorder.reset();
		}
		
		 // Each setter has its own try block. An IllegalStateException, which MediaRecorder throws
		 // for setters called while it is recording, is printed and the next setter still runs.
		 try {
			 _recorder.setAudioSource(MediaRecorder.AudioSource.MIC);		// Here we set the audio source
		 } catch (IllegalStateException e) {
		    e.printStackTrace();
		 }
		
		 try {
			 _recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);		// Here we set the file format and audio codec
		 } catch (IllegalStateException e) {
		     e.printStackTrace();
		 }
		
		 try {
			 _recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);	
		 } catch (IllegalStateException e) {
		     e.printStackTrace();
		 }

		try {
			_recorder.setOutputFile(_outputFile);					// Here we set the path where we save the file
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		// A call made while recording does not restart. It stops the current recording and returns
		// false, so a second call is needed to record again.
		if (_recording) {
			Log.e("Audio Recorder", "Start Record when recording!!");
			
			StopRecord();
		}else {
			 try {
				 _recorder.prepare();								// Here we prepare the media recorder
				 _recorder.start();
				 // The flag is set only after start succeeds; if prepare or start throws, result
				 // stays false and the flag stays off.
				 _recording = true;	
				 result = true;
			 } catch (IllegalStateException e) {
			     e.printStackTrace();
			 } catch (IOException e) {
			     e.printStackTrace();
			 }
		}
		return result;
	}

	/**
	 * StopRecord 
	*/
	public static void StopRecord() {
		Log.d("Audio Recorder", "StopRecord");
		// Stopping when not recording only logs an error and changes nothing.
		if (!_recording) {
			Log.e("Audio Recorder", "Stop Record when not recording!!");
		} else {
			_recorder.setOnErrorListener(null);
			_recorder.setPreviewDisplay(null);
			try {
				// IllegalStateException is caught first and printed. Other runtime errors from
				// stop, such as when no valid audio was captured, are logged as warnings.
				_recorder.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				Log.w("Audio Recorder", "stopRecord", e);
			} catch (Exception e) {
				Log.w("Audio Recorder", "stopRecord", e);
			}
		
			 // The flag is cleared even when stop threw, so the next StartRecord resets the
			 // recorder before configuring it.
			 _recording = false;
		}
	}
	
	/**
	 * PlayRecord 
	*/
	public static boolean PlayRecord(String path) {
		boolean result = false;
		_outputFile = path;
		
		 // The listener is set on every call and forwards the end of playback to native code
		 // through OnPlayComplete.
		 _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			 @Override
				public void onCompletion(MediaPlayer mp) {
					Log.d("Audio Recorder", "Play Record Complete.");
					OnPlayComplete();
			 }
		});
		 
		Log.d("Audio Recorder", "PlayRecord");
		_audioManager.setMode(AudioManager.MODE_NORMAL);
		_audioManager.setSpeakerphoneOn(true);

		// Resetting returns the player to idle, which setDataSource requires whether or not a
		// previous file was loaded or is still playing.
		_player.reset();

		_player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		
		// check file exist
        File file = new File(_outputFile);
        // A missing file only logs and returns false; the player stays reset, with no data source.
        if (!file.exists())
        {
        	String msg = "Play file: " + _outputFile +  " not exsit!";
					
			Log.e("Audio Recorder", msg);
        }else{
			try {
				_player.setDataSource(_outputFile);		// sets the path of the media file to be played
			} catch (IOException e) {
				e.printStackTrace();
				// Each failure returns false at once, so start is only attempted on a prepared
				// player.
				return result;
			}
			
			try {
				_player.prepare();							// Here we prepare the media player
			} catch (IOException e) {
				e.printStackTrace();
				return result;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				return result;
			}
			
			try {
				_player.start();							// Here we start the media player
				result = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
        }
        
        return result;
	}
	
	/**
	 * StopPlay 
	*/
	public static void StopPlay() {
		Log.d("Audio Recorder", "Stop Play");
		
		try {
			_player.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public static float GetRecordDuration() {
		// Converts milliseconds to seconds: 2500 ms gives 2.5f.
		return _player.getDuration()*0.001f;
	}

	public static float GetCurrentPosition(){
		return _player.getCurrentPosition()*0.001f;
	}

	public static boolean IsPlaying(){
		return _player.isPlaying();
	}
	
	public static byte[] GetRecordFileData() {
		byte[] byts;
		// check file exist
        File file = new File(_outputFile);
        if (!file.exists())
        {
        	Log.e("Audio Recorder", "Play file not exist!");
        	
        	byts = null;
        }else{
        	DataInputStream dis = null;
        	try {
        	    dis = new DataInputStream(new FileInputStream(file));
        	} catch (FileNotFoundException e) {
        	    e.printStackTrace();
        	    // A file that exists but cannot be opened returns null, the same as a missing
        	    // file.
        	    return null;
        	}
        	// The array is sized from the file length cast to int; a 40000-byte file gives a
        	// 40000-byte array.
        	byts = new byte[(int) file.length()];
        	try {
        	    // If readFully fails, the array is still returned, holding whatever bytes were
        	    // read and zeros after them.
        	    dis.readFully(byts);
        	} catch (IOException e) {
        	    e.printStackTrace();
        	}
        	
        	try {
        	    dis.close();
        	} catch (IOException e) {
        	    e.printStackTrace();
        	}
        	
        	Log.d("Audio Recorder", String.format("get record file data size: %d",file.length()));
        }
        
		return byts;
	}	
	
//*****************************************************************************************
//*********************  jni对应的方法:：native method declaration ** *********************
//*****************************************************************************************
    /** 播放完成消息 */
    public native static void nativeOnPlayComplete();
        
    /** play end */
    public static void OnPlayComplete(){
    	// Forwards to the native implementation; the player's completion listener calls this.
    	nativeOnPlayComplete();
    }

	
}

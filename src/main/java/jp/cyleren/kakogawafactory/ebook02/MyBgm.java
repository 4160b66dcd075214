/*
 * Wraps one MediaPlayer that plays a named sound from the zip. loadBGM asks BookUtil to extract
 * the file to an external path, first tries an APK asset of that name, then switches the player to
 * the extracted file if it exists. Preparation triggers the listener set in the constructor, which
 * applies the looping flag and full volume, starts playback and deletes the extracted file. stop
 * releases the player, so an instance cannot play again afterwards.
 */
package jp.cyleren.kakogawafactory.ebook02;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

public class MyBgm {
    private MediaPlayer mBgm;
    private String _soundPath = "";
    private boolean _looping = false;

    private Context context = null;

    public MyBgm(final Context _context) {
    	context = _context;
    	mBgm = new MediaPlayer();
    	mBgm.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            	// Reads _looping at preparation time, so setLooping must come before loadBGM.
            	mBgm.setLooping(_looping);
            	mBgm.setVolume(1f, 1f);
            	start(mp);
                delTmp(_soundPath);
            }
        });
    }

    public void setLooping(boolean _looping) {
        this._looping = _looping;	
    }
      
    public void start(MediaPlayer mp) {
    	// Starts from the beginning only if not already playing.
    	if (!mp.isPlaying()) {
            mBgm.seekTo(0);
            mBgm.start();
    	}
    }


    public void stop(int mid) {
        // BGM再生を終了
        if (mBgm != null) {
            mBgm.stop();
            mBgm.release();
        }
    }
    
    
    public void loadBGM(String bgmfl, String exSoundPath) {

    	// asset上のBGMを抽出
    	BookUtil.getAssetBGM(context, Global.gZipFullPath, bgmfl, exSoundPath);
    	
		try {
			//開いたデフォルトのBGMを読み込み
	        AssetFileDescriptor assetFileDescriptor = context.getAssets().openFd(bgmfl);
	        mBgm.reset();
	        mBgm.setDataSource(assetFileDescriptor.getFileDescriptor(),
	        		assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
	        mBgm.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        assetFileDescriptor.close();
	        mBgm.prepare();

		} catch (IOException e)
		{

		}
        
        
		// 外部SDカードからもファイル判定をする
	    	_soundPath = exSoundPath;
	        File fl = new File(_soundPath);
	        if(fl.exists()) {
	        	try {
		        	// Reset discards the asset source set above, so the extracted file wins
		        	// whenever it exists.
		        	mBgm.reset();
		        	mBgm.setDataSource(_soundPath);
		            mBgm.prepare();
	        	} catch (IllegalArgumentException e) {
	                  e.printStackTrace();
	            } catch (IllegalStateException e) {
	                  e.printStackTrace();
	            } catch (Exception e) {
	                  e.printStackTrace();
	            }
	        }

    }
    
    public void delTmp(String exSoundPath)
    {
		//テンポラリ系ファイル（０＜ＢＧＭ）は再生後削除
	    File fl = new File(exSoundPath);
	    if(fl.exists()) {
			fl.delete();
	    }
    	
    }

}

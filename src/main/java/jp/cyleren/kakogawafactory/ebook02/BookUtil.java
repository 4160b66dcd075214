/*
 * Loads a book's content either from a zip archive cached on local storage or from the app's
 * assets. getZipFile downloads the archive once to Global.gZipFullPath. The other methods open an
 * archive path or asset name given by the caller and read one entry from it as a bitmap, as text,
 * or as a sound file written to disk. The encrypted variants each build the same 8-byte DES key
 * and wrap the entry stream in a decrypting stream before reading. Every method is static and
 * keeps no state between calls.
 */
package jp.cyleren.kakogawafactory.ebook02;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URL;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/* 入出力関係のサービスを行う */
public class BookUtil
{
	/*
	 * zipファイルのダウンロード。存在したらダウンロードしない。
	 */
	public static Boolean getZipFile(String strURL)throws FileNotFoundException, IOException
	{
			BufferedInputStream	in	=	null;
			BufferedOutputStream out	= null;
			// mkdir creates only the last directory level, so the parent of Global.gZipPath must
			// already exist; its boolean result is not checked.
			File	zipDir	= new File(Global.gZipPath);
			if( ! zipDir.exists() )
			{
				zipDir.mkdir();
			}
			//zipファイルが存在するかのチェック
			File	zipFile		= new File( Global.gZipFullPath );
			// Any file already at the path is taken as the finished archive, so the URL is never
			// fetched again while that file exists.
			if( zipFile.exists() ){ return true; }
			
			//zipファイルをダウンロードする
			try {
				// URI.create throws an unchecked IllegalArgumentException for a malformed string,
				// and this happens before any output file is created.
				URI		uriData	= URI.create(strURL);
				URL		urlData	= uriData.toURL();	
			    
			    in = new BufferedInputStream( urlData.openStream() );
				// Opening the output creates or truncates the zip file, which is why the catch
				// below deletes it when the copy fails partway.
				out = new BufferedOutputStream(new FileOutputStream(zipFile));
				int	t;
				byte[]	data	= new byte[8192];
				BufferedInputStream bin = new BufferedInputStream(in);
				
				// Copies in 8192-byte chunks. read returns the count actually filled, e.g. 3000 on
				// a final short read, and only that many bytes are written; -1 marks the end of
				// the stream.
				while( true )
				{
					t = bin.read(data);
					if( t==-1 )break;
						out.write(data,0,t);
				}
				out.flush();
			}
			//途中で失敗したら壊れたzipファイルを残さない
			catch(IOException e){ zipFile.delete(); throw e; }
			finally{
				// Output closes before input, and closing the buffered output also flushes any
				// bytes it still holds; failures while closing are only printed.
				if( out != null ) try{ out.close(); }
					catch(IOException e){ e.printStackTrace(); }
				if( in != null ) try{ in.close(); }
					catch(IOException e){ e.printStackTrace(); }
			}
			// Failures leave through the rethrown exception, so every normal return gives true.
			return true;
	}

	/*
	 * 暗号化されたzipファイル内のPNGファイル（p01.png）からビットマップを生成する
	 */
	static public Bitmap  getCryptBitmap(	Context		context	,
									String		zipFileName	,
									String		pngFileName
									) throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException {

		BufferedInputStream	bin	=	null;

		CipherInputStream cin;
		Bitmap	bmp			= null;
		String	uzname;
		
		// キーを8バイトに圧縮(空きバイトには00を入れる)
		String sourceKey = "REPLACE_WITH_KEY";  // 暗号化のためのキー
		// The key bytes start zeroed, so a key string shorter than eight bytes leaves the
		// remaining positions as 0.
		byte[] byteKey = {0,0,0,0,0,0,0,0};
		byte[] byteKeyTemp = sourceKey.getBytes();
		// Copies the key string's bytes, in the platform default encoding, into the 8-byte array.
		// A 5-byte string fills indexes 0 to 4 and leaves 5 to 7 at zero; a 12-byte string fills 0
		// to 7, and the loop stops at index 8, dropping the rest.
		for(int indexKey=0;indexKey<byteKeyTemp.length;indexKey++){
			if(indexKey<byteKey.length){
				byteKey[indexKey] = byteKeyTemp[indexKey];
			}
			else{
				break;
			}
		}
		// DES takes an 8-byte key, which is the length the loop above always produces.
		SecretKeySpec myKey = new SecretKeySpec(byteKey, "DES");
		//暗号解読器の定義
		// ＤＥＳで暗号解読する クラス生成
		Cipher desDcpr = Cipher.getInstance("DES");
		// 暗号解読器の利用設定
		desDcpr.init( Cipher.DECRYPT_MODE, myKey );
		
		ZipFile zipFile	= null;
		try
		{
			//ファイル名
			uzname		= pngFileName;
			//zipファイルを読み込みモードで開きます
			zipFile	= new ZipFile( zipFileName );
			// Entry names are matched exactly as stored in the archive, including any folder
			// prefix.
			ZipEntry ze		= zipFile.getEntry(uzname);
			// A missing entry gives null, and the finally block still closes the archive on this
			// early return.
			if( ze == null ){ return null;}
			// InputStream のインスタンスを取得(PNG)
			InputStream in	= zipFile.getInputStream( ze );
			
			// CipherInputStreamのインスタンスを取得
			//in に復号させたいデータが入っているということになる
			cin = new CipherInputStream( in,desDcpr );
			bin = new BufferedInputStream( cin,16384 );
			//InputStreamからBitmapを生成する
			bmp	=	BitmapFactory.decodeStream( cin );
		}
		catch(ZipException e){ e.printStackTrace(); }
		catch(IOException e) { e.printStackTrace(); }
		finally
		{
			try{ if( bin != null ) bin.close(); if( zipFile != null ) zipFile.close(); }
			catch(IOException e){ }
		}	
		// Null also results when the archive can't be opened or read, or when BitmapFactory can't
		// decode the decrypted bytes.
		return bmp;
	}
	
	/*
	 * ふつうのzipファイル内のPNGファイル（p01.png）からビットマップを生成する
	 */
	static public Bitmap  getBitmap(	Context		context		,
									String		zipFileName	,
									String		pngFileName	,
									int			sampleSize)
									throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException
	{

		BufferedInputStream	bin	=	null;

		Bitmap	bmp			= null;
		String	uzname;
		
		//Bitmapファクトリの生成
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();

		// ビットマップを縮小するかしないか
		bitmapFactoryOptions.inSampleSize = sampleSize;
		ZipFile zipFile	= null;
		try
		{
			//ファイル名
			uzname		= pngFileName;
			//zipファイルを読み込みモードで開きます
			zipFile	= new ZipFile( zipFileName );
			// getEntry returns null for an unknown name, which triggers the bg.png fallback, so a
			// page without its own image gets that background instead.
			ZipEntry ze		= zipFile.getEntry(uzname);
			//エントリが無ければbg.pngを使う
			if( ze == null ){ ze		= zipFile.getEntry("bg.png"); }
			// InputStream のインスタンスを取得(PNG)
			InputStream in	= zipFile.getInputStream( ze );
			
			// Decoding uses the options set above. A sampleSize of 2 halves width and height, so a
			// 1000x800 page decodes to 500x400; a value of 1 or less keeps full size.
			bin = new BufferedInputStream( in,16384 );
			//InputStreamからBitmapを生成する
			bmp	=	BitmapFactory.decodeStream( bin ,new Rect(), bitmapFactoryOptions);
		}
		catch(ZipException e){ e.printStackTrace(); }
		catch(IOException e) { e.printStackTrace(); }
		finally
		{
			try{ if( bin != null ) bin.close(); if( zipFile != null ) zipFile.close(); }
			catch(IOException e){ }
		}	
		// Null when the archive fails to open or read, or when the bytes aren't a decodable image.
		return bmp;
	}
	
	/*
	 * assets内のPNGファイル（p01.png）からビットマップを生成する
	 */
	static public Bitmap  getAssetBitmap(	Context		context		,
									String		zipFileName	,
									String		pngFileName	,
									int			sampleSize) 
									throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException {

		BufferedInputStream	bin	=	null;

		Bitmap	bmp			= null;
		
		
		//Bitmapファクトリの生成
		BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();

		// ビットマップを縮小するかしないか
		bitmapFactoryOptions.inSampleSize = sampleSize;
		try
		{
			// InputStream のインスタンスを取得(PNG)
			Resources resources = context.getResources();
			AssetManager am = resources.getAssets();
			InputStream in = null;
			// Only a missing asset falls back to bg.png. Any other IOException from open skips to
			// the outer catch and leaves the result null.
			try{ in = am.open(pngFileName); }catch(FileNotFoundException e){ }
			if( in == null )
			{
				in = am.open( "bg.png" );
			}
			// Decoding follows the same inSampleSize rule as getBitmap, e.g. sampleSize 4 reads a
			// 1200x1600 image as 300x400.
			bin = new BufferedInputStream( in,16384 );
			//InputStreamからBitmapを生成する
			bmp	=	BitmapFactory.decodeStream( bin ,new Rect(), bitmapFactoryOptions);
		}
		catch(IOException e) { e.printStackTrace(); }
		finally
		{
			try{ if( bin != null ) bin.close(); }
			catch(IOException e){ }
		}	
		return bmp;
	}
	
	//asset 内のファイルからテキストを読み込む
	static public String getAssetText(	Context		context		,
										String		zipFileName	,
										String		txtFileName)
										throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException{
		InputStreamReader		ins = null;
		StringWriter			buf = null;
		BufferedInputStream		bin	=	null;
		String	retValue="";
		
		try
		{
			//asset内のファイル名 txtで用意しておくこと
			Resources resources = context.getResources();
			AssetManager am = resources.getAssets();
			// An asset that can't be opened throws here, and the catch leaves retValue empty.
			InputStream in	= am.open( txtFileName );
			
			bin = new BufferedInputStream( in,8192 );
			//InputStreamからReaderを生成する
			ins = new InputStreamReader(bin);
			buf = new StringWriter();
			
			int data;
			// Reads one character at a time through the default-charset decoder; the buffered
			// stream underneath keeps this from becoming one asset read per character.
			for(;;)
			{
				data = ins.read();
				if( data != -1 )
					buf.write(data);
				else
				{
					buf.flush();
					break;
				}
			}
			retValue = buf.toString();
		}
		catch(IOException e){ e.printStackTrace(); }
		finally
		{
			// The finally block runs on success and failure alike, so the streams are released
			// whichever path ends the read.
			try{ 	
				if( buf != null ) buf.close();
				if( ins != null ) ins.close();
				if( bin != null ) bin.close();
			}
			catch(IOException e){ }
		}
		// Blank lines are appended whether or not the read succeeded, so a missing asset still
		// returns a string of only newlines, never an empty one.
		retValue += "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n";
		return retValue;
	}
	
	//テキストを読み込む
	static public String getText(	Context		context		,
									String		zipFileName	,
									String		txtFileName)
									throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException{
		InputStreamReader		ins = null;
		StringWriter			buf = null;
		BufferedInputStream		bin	=	null;
		String					retValue="";
		
		String	uzname;
		
		ZipFile zipFile	= null;
		try
		{
			//ファイル名
			uzname		= txtFileName;
			//zipファイルを読み込みモードで開きます
			zipFile	= new ZipFile( zipFileName );
			ZipEntry ze		= zipFile.getEntry(uzname);
			// A missing entry returns an empty string, the same result as a read failure, so
			// callers can't tell the two apart.
			if( ze == null ){ return "";}
			// InputStream のインスタンスを取得
			InputStream in	= zipFile.getInputStream( ze );
			bin = new BufferedInputStream( in,8192 );
			//InputStreamからReaderを生成する
			ins = new InputStreamReader(bin);
			buf = new StringWriter();
			
			int data;
			for(;;)
			{
				data = ins.read();
				if( data != -1 )
					buf.write(data);
				else
				{
					buf.flush();
					break;
				}
			}
			retValue = buf.toString();
		}
		catch(ZipException e){ e.printStackTrace(); }
		catch(IOException e) { e.printStackTrace(); }
		finally
		{
			try{ 	
				if( buf != null ) buf.close();
				if( ins != null ) ins.close();
				if( bin != null ) bin.close();
				if( zipFile != null ) zipFile.close();
			}
			catch(IOException e){ }
		}
		// Unlike getAssetText, no trailing newlines are added, so a missing entry or a failure
		// gives exactly the empty string.
		return retValue;
	}

	//BGMをファイル書き出し
	static public void getBGM(	String		zipFileName	,
								String		bgmFileName	,
								String		exSoundPath	)
	{
		BufferedInputStream	bin	=	null;
		BufferedOutputStream bout = null;
		String	uzname;
		
		ZipFile zipFile	= null;
		try
		{
			//ファイル名
			uzname		= bgmFileName;
			//zipファイルを読み込みモードで開きます
			zipFile	= new ZipFile( zipFileName );
			ZipEntry ze		= zipFile.getEntry(uzname);
			// With no such entry the method returns before touching exSoundPath, so any earlier
			// file there is left unchanged.
			if( ze == null ){ return;}
			File outFile = new File( exSoundPath );
			// InputStream のインスタンスを取得
			InputStream in	= zipFile.getInputStream( ze );
			bin = new BufferedInputStream( in );
			// FileOutputStream creates or truncates exSoundPath. Its parent directory must already
			// exist, or the open fails into the IOException catch.
			bout = new BufferedOutputStream(new FileOutputStream(outFile), 8192);
			int bytedata;
			// Copies byte by byte; the buffers batch the real I/O, 8192 bytes at a time on the
			// output side.
			for(;;)
			{
				bytedata = bin.read();
				if( bytedata != -1 )
				{
					bout.write(bytedata);
				}
				else
				{
					bout.flush();
					break;
				}
			}
		}
		catch(ZipException e){ e.printStackTrace(); }
		catch(IOException e) { e.printStackTrace(); }
		finally
		{
			try{ 	
				if( bin != null ) bin.close();
				// Closing bout flushes anything not yet written, though the loop has already
				// flushed at the end of the stream.
				if( bout != null ) bout.close();
				if( zipFile != null ) zipFile.close();
			}
			catch(IOException e){ }
		}
	}
	
	//BGMをファイル書き出し
	static public void getAssetBGM(	Context		context		,
									String		zipFileName	,
									String		bgmFileName	,
									String		exSoundPath	)
	{
		BufferedInputStream	bin	=	null;
		BufferedOutputStream bout = null;
		
		try
		{
			// InputStream のインスタンスを取得
			Resources resources = context.getResources();
			AssetManager am = resources.getAssets();
			// A missing asset throws FileNotFoundException, which is an IOException, so the method
			// prints it and returns without writing anything.
			InputStream in = am.open(bgmFileName);
			File outFile = new File( exSoundPath );
			bin = new BufferedInputStream( in );
			// Output is opened only after the asset opened, so a missing asset never truncates an
			// existing file at exSoundPath.
			bout = new BufferedOutputStream(new FileOutputStream(outFile), 8192);
			int bytedata;
			for(;;)
			{
				bytedata = bin.read();
				if( bytedata != -1 )
				{
					bout.write(bytedata);
				}
				else
				{
					bout.flush();
					break;
				}
			}
		}
		catch(ZipException e){ e.printStackTrace(); }
		catch(IOException e) { e.printStackTrace(); }
		finally
		{
			try{ 	
				if( bin != null ) bin.close();
				if( bout != null ) bout.close();
			}
			catch(IOException e){ }
		}
	}
	
	//BGMをファイル書き出し
	static public void getCryptBGM(	String		zipFileName	,
								String		bgmFileName	,
								String		exSoundPath )
	{
		BufferedInputStream	bin	=	null;
		BufferedOutputStream bout = null;
		String	uzname;
		
		// キーを8バイトに圧縮(空きバイトには00を入れる)
		String sourceKey = "REPLACE_WITH_KEY";  // 暗号化のためのキー
		byte[] byteKey = {0,0,0,0,0,0,0,0};
		byte[] byteKeyTemp = sourceKey.getBytes();
		for(int indexKey=0;indexKey<byteKeyTemp.length;indexKey++){
			if(indexKey<byteKey.length){
				byteKey[indexKey] = byteKeyTemp[indexKey];
			}
			else{
				break;
			}
		}
		SecretKeySpec myKey = new SecretKeySpec(byteKey, "DES");
		//暗号解読器の定義
		// ＤＥＳで暗号解読する クラス生成
		Cipher desDcpr = null;
		// Unlike the other encrypted readers, cipher setup errors are caught and printed here
		// rather than thrown to the caller.
		try {
			desDcpr = Cipher.getInstance("DES");
			// 暗号解読器の利用設定
			desDcpr.init( Cipher.DECRYPT_MODE, myKey );
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		CipherInputStream cin;
		
		ZipFile zipFile	= null;
		try
		{
			//ファイル名
			uzname		= bgmFileName;
			//zipファイルを読み込みモードで開きます
			zipFile	= new ZipFile( zipFileName );
			ZipEntry ze		= zipFile.getEntry(uzname);
			if( ze == null ){ return;}
			File outFile = new File( exSoundPath );
			// InputStream のインスタンスを取得
			InputStream in	= zipFile.getInputStream( ze );
			// Bytes are decrypted as they are read, so the file at exSoundPath receives plaintext,
			// not the stored ciphertext.
			cin = new CipherInputStream( in,desDcpr );
			bin = new BufferedInputStream(cin);
			bout = new BufferedOutputStream(new FileOutputStream(outFile), 8192);
			int bytedata;
			for(;;)
			{
				bytedata = bin.read();
				if( bytedata != -1 )
				{
					bout.write(bytedata);
				}
				else
				{
					bout.flush();
					break;
				}
			}
		}
		catch(ZipException e){ e.printStackTrace(); }
		catch(IOException e) { e.printStackTrace(); }
		finally
		{
			try{ 	
				if( bin != null ) bin.close();
				if( bout != null ) bout.close();
				if( zipFile != null ) zipFile.close();
			}
			catch(IOException e){ }
		}
	}

	//暗号化されたテキストを読み込む
	static public String getCryptText(	Context		context		,
										String		zipFileName	,
										String		txtFileName)
										throws NoSuchAlgorithmException, NoSuchPaddingException, KeyException{
		InputStreamReader		ins = null;
		StringWriter			buf = null;
		BufferedInputStream		bin	=	null;
		String	retValue="";
		
		// キーを8バイトに圧縮(空きバイトには00を入れる)
		String sourceKey = "REPLACE_WITH_KEY";  // 暗号化のためのキー
		byte[] byteKey = {0,0,0,0,0,0,0,0};
		byte[] byteKeyTemp = sourceKey.getBytes();
		for(int indexKey=0;indexKey<byteKeyTemp.length;indexKey++){
			if(indexKey<byteKey.length){
				byteKey[indexKey] = byteKeyTemp[indexKey];
			}
			else{
				break;
			}
		}
		// The cipher lookup and init below can throw the declared checked exceptions, which reach
		// the caller before the archive is opened.
		SecretKeySpec myKey = new SecretKeySpec(byteKey, "DES");
		//暗号解読器の定義
		// ＤＥＳで暗号解読する クラス生成
		Cipher desDcpr = Cipher.getInstance("DES");
		// 暗号解読器の利用設定
		desDcpr.init( Cipher.DECRYPT_MODE, myKey );
		
		CipherInputStream cin;
		
		String	uzname;
		
		ZipFile zipFile	= null;
		try
		{
			//ファイル名
			uzname		= txtFileName;
			//zipファイルを読み込みモードで開きます
			zipFile	= new ZipFile( zipFileName );
			ZipEntry ze		= zipFile.getEntry(uzname);
			// A missing entry gives an empty string, and the finally block still closes the
			// archive on this early return.
			if( ze == null ){ return "";}
			// InputStream のインスタンスを取得
			InputStream in	= zipFile.getInputStream( ze );
			// Decryption sits below both the buffer and the reader, so characters are decoded from
			// plaintext bytes.
			cin = new CipherInputStream( in,desDcpr );
			bin = new BufferedInputStream( cin,8192 );
			//InputStreamからReaderを生成する
			ins = new InputStreamReader(bin);
			buf = new StringWriter();
			
			int data;
			for(;;)
			{
				data = ins.read();
				if( data != -1 )
					buf.write(data);
				else
				{
					buf.flush();
					break;
				}
			}
			retValue = buf.toString();
		}
		catch(ZipException e){ e.printStackTrace(); }
		catch(IOException e) { e.printStackTrace(); }
		finally
		{
			try{ 	
				if( buf != null ) buf.close();
				if( ins != null ) ins.close();
				if( bin != null ) bin.close();
				if( zipFile != null ) zipFile.close();
			}
			catch(IOException e){ }
		}
		// Empty when the archive can't be opened or the decrypted stream fails to read, with no
		// trailing newlines added.
		return retValue;
	}
}

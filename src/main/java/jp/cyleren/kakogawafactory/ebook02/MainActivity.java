/*
 * Displays the book one page at a time, with each page number selecting an image, a text and a
 * sound inside the downloaded zip. Swipes, taps in the bottom corners or the two on-screen buttons
 * move the page. Global.gCurPage is the shared current page: changePage wraps it, setNextPage,
 * setBgm and setText then reload content for it, and setNextPage saves it to the currnetPage
 * preference. Preferences control full screen, button visibility, page direction, page images and
 * sound, and are reread after the settings screen returns. A looping track is kept in mBgmalways
 * alongside a fresh player per page.
 */
package jp.cyleren.kakogawafactory.ebook02;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class MainActivity extends Activity implements OnTouchListener {

    ImageView img1;
    ImageView img2;
    TextView txtv;
    Animation in_from_right;
    Animation out_to_left;
    Animation in_from_left;
    Animation out_to_right;
    ViewFlipper viewflipper;
    /**
     * Recorded on ACTION_DOWN and compared with the ACTION_UP position to tell swipes from taps.
     */
    float posX,posY; // スワイプの動作検出用のX座標、Y座標を格納する。
	final String admob = "YOUR_ADMOB_PUBLISHER_ID";
	SharedPreferences sp = null;
	Boolean bln = false;
	/**
	 * Tap zones set in onCreate from the display size: the left and right fifths of the width, and
	 * the bottom fifth of the height for downArea.
	 */
	int leftArea = 0;
	int rightArea = 0;
	int downArea = 0;
	MyBgm mBgmalways = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    sp = PreferenceManager.getDefaultSharedPreferences(this);
		// タイトル非表示
		boolean chk = sp.getBoolean("chkFullScreen", true);
		// requestWindowFeature has to come before setContentView, which is why the window setup
		// runs first.
		if (chk) this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// フルスクリーン設定 ステータスバー非表示、画面スリープ防止
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager wm = window.getWindowManager();
		Display disp = wm.getDefaultDisplay();
		//画面の５分割
		leftArea = disp.getWidth() / 5;
		rightArea = leftArea * 4;
		downArea = disp.getHeight() / 5 * 4;
	    setContentView(R.layout.main);
		// プライベートフォルダ取得
		Global.gZipFullPath = getApplication().getFilesDir().getAbsolutePath() + "/" + Global.gZipPackage + ".zip";
		Global.gZipPath = getApplication().getFilesDir().getAbsolutePath() + "/";

        //View Filpper
        viewflipper = (ViewFlipper) findViewById(R.id.viewflipper);
        viewflipper.setOnTouchListener(this);
        in_from_left = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.in_from_left);
        in_from_right = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.in_from_right);
        out_to_left = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.out_to_left);
        out_to_right = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.out_to_right);  
        
		//ボタンを貼り付け
        View view = View.inflate(getApplicationContext(),R.layout.buttons, null);
        // Laid over the main layout at full size, so the buttons sit on top of the flipper.
        addContentView(view,
        		new LinearLayout.LayoutParams(
        			LinearLayout.LayoutParams.FILL_PARENT,
        			LinearLayout.LayoutParams.FILL_PARENT));

        Button LeftButton = (Button)findViewById(R.id.LeftBtn);
        LeftButton.setOnTouchListener(new OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if(event.getAction() == MotionEvent.ACTION_UP){
        			// The left button calls goForward and the right one goBack; with gAdd 1 that
        			// is page +1 and -1 respectively.
        			goForward(event);
        		}
        		return false;
        	}        	
        });
        
        Button RightButton = (Button)findViewById(R.id.RightBtn);
        RightButton.setOnTouchListener(new OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if(event.getAction() == MotionEvent.ACTION_UP){
        			goBack(event);
        		}
        		return false;
        	}        	
        });

        ImageButton web = (ImageButton)findViewById(R.id.web);
        web.setOnTouchListener(new OnTouchListener(){
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		if(event.getAction() == MotionEvent.ACTION_UP){
		    		Intent i = new Intent(getApplication(),WebActivity.class);
		        	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		    		startActivity(i);
        		}
        		return false;
        	}        	
        });        
 
        //admobの表示
		AdView adv = new AdView(this, AdSize.BANNER, admob);
	    AdRequest adr = new AdRequest();
	    LinearLayout lnr = (LinearLayout)findViewById(R.id.lnr);
	    lnr.addView(adv); 
	    adv.loadAd(adr);

		// 初期化処理
	    init();
 }


    //初期化処理
    public void init(){
		// オブジェクトのインスタンス化など初期化処理
    	img1 = (ImageView) findViewById(R.id.imageviewer1);
    	txtv = (TextView)findViewById(R.id.textviewer1);


		// スタートページ読み込み
		Global.gCurPage = sp.getInt("currnetPage", 1);
		// ページ方向取得
		setPageDirection();
        // Content loads for the page restored from currnetPage, which defaults to 1.
        setNextPage();
        setBgm();
        setText();

        // ボタン表示設定
        bln = sp.getBoolean("chkShowButton", true);
        setShowButton(bln);

        // Started last; when chkBgm is off this instead stops and drops any existing looping
        // player.
        setBgmAlways();
    }
    
    public void setShowButton(Boolean bln){
    	
        Button LeftButton = (Button)findViewById(R.id.LeftBtn);
        Button RightButton = (Button)findViewById(R.id.RightBtn);
    	
    	
    	if(bln == true){
        	LeftButton.setVisibility(View.VISIBLE);
        	RightButton.setVisibility(View.VISIBLE);
    	}else{
        	LeftButton.setVisibility(View.GONE);
        	RightButton.setVisibility(View.GONE);
    		
    		
    	}
    	
    }

    public void goBack(MotionEvent event){
    	// Moves by minus the direction step and reloads content before animating; resetViewScale
    	// first drops any zoom.
    	changePage(-Global.gAdd);
		setNextPage();
		setBgm();
		setText();
		resetViewScale(event.getX(),event.getY());
		viewflipper.setInAnimation(in_from_right);
		viewflipper.setOutAnimation(out_to_left);
		// The content was already swapped above, so showNext only plays the chosen in and out
		// transition.
		viewflipper.showNext();    	
    }
    public void goForward(MotionEvent event){
    	changePage(Global.gAdd);
		setNextPage();
		setBgm();
		setText();
		resetViewScale(event.getX(),event.getY());
		viewflipper.setInAnimation(in_from_left);
		viewflipper.setOutAnimation(out_to_right);
		viewflipper.showNext();
    }
    
	@Override
	public boolean onTouch(View v, MotionEvent event) {


			switch(event.getAction()) {

				case MotionEvent.ACTION_DOWN: {    // 画面をタッチした時の処理を記述する
					// 画面をタッチした最初のX座標とY座標を格納しておく。
					posX = event.getX() ;
					posY = event.getY() ;
					break;
				}

				case MotionEvent.ACTION_UP: {    // 画面のタッチを終えた時の処理を記述する
					int ofs = 30;  //スワイプオフセット
					// Positive when the finger moved left, e.g. down at 300 and up at 200 gives
					// 100, above the 30 pixel offset, so goBack runs; a 20 pixel drag counts as a
					// tap.
					int _posX = (int)(posX - event.getX());
					if (_posX  > ofs) {             // 左にスワイプした時の処理を記述する
				    	goBack(event);
					}
					else if (_posX < ofs * -1) {
						goForward(event);
					}
					//クリックした場合の処理 画面下部の左端は進む、右端は戻る
					else if (posY > downArea && posX < leftArea) {
						goForward(event);
					}
					else if (posY > downArea && posX > rightArea) {
						goBack(event);
					}
					else { //テキスト兼用部分
						// Any other tap toggles the page text.
						if (txtv.getVisibility() == View.VISIBLE){
							txtv.setVisibility(View.GONE);
						}else{
							txtv.setVisibility(View.VISIBLE);
					    }
					}
					break;
				}
			}
			return false;
	}
	
	
	@Override
	public void onDestroy() {
        Log.d("ONDESTORY","ONDESTORY");
		//BGM再生の終了と初期化
		if (mBgmalways != null) {
			// stop also releases the player, so the reference is cleared afterwards.
			mBgmalways.stop(0);
		}
		mBgmalways = null;
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	    SharedPreferences.Editor ed = sp.edit(); 
	    // Saved under currnetPagea, a key separate from the currnetPage key that onResume and init
	    // read.
	    ed.putInt("currnetPagea", Global.gCurPage); 
	    ed.commit(); 
		Log.d("GETSP",""+sp.getInt("currnetPagea",0));
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the page from currnetPage, which setNextPage writes on every page load.
		Global.gCurPage = sp.getInt("currnetPage",1);
	    setTitle(Global.gBookTitle + " " +Global.gCurPage + "/" +Global.gAllPages);		
	}	
	
	// ScaleAnimationにより画像を拡大もしくは縮小する。
    public void setViewScale(int mode,float x, float y) {

		// 拡大する場合
		if(mode==Global.SCALE_ON){
		    // Zooms from 1x to 2x about the point (x, y); fill-after keeps the enlarged state once
		    // the 100 ms animation ends.
		    ScaleAnimation change_scale = new ScaleAnimation(1.0f,2.0f,1.0f,2.0f,x,y);
			change_scale.setDuration(100);
			change_scale.setFillAfter(true);
			img1.startAnimation(change_scale);
		}
		else if(mode==Global.SCALE_OFF){
		    ScaleAnimation change_scale = new ScaleAnimation(2.0f,1.0f,2.0f,1.0f,x,y);
			change_scale.setDuration(100);
			change_scale.setFillAfter(true);
     
		img1.startAnimation(change_scale);
		}
    }

    public void resetViewScale(float x, float y){

	    // Acts only when zoomed, switching the mode back and animating from 2x down to 1x.
	    if(Global.gAnimeMode==Global.SCALE_ON){

			// AnimationMode リセット
			Global.gAnimeMode=Global.SCALE_OFF;

	    	// 画像の状態を戻す
	    	setViewScale(Global.gAnimeMode, x, y);

	    }
    }

    // ページ送り処理
    public void setNextPage(){

		// 次の表示を準備
        String fn = "";

        //先頭ページの場合
        ImageButton web = (ImageButton)findViewById(R.id.web);
        // The web button is offered only on page 1.
        if(Global.gCurPage == 1){
        	web.setVisibility(View.VISIBLE);
        }else{
        	web.setVisibility(View.GONE);
        }
        
        //奇数ページと偶数ページで背景色を変える
        TextView tv = (TextView)findViewById(R.id.textviewer1);
		if(Global.gCurPage % 2 == 0){
			tv.setBackgroundColor(Color.argb(100,0,0,102));
		}else{
			tv.setBackgroundColor(Color.argb(100,0,102,0));
		}
		
		Global.gCounter++;
		
		try {
	        if(sp.getBoolean("chkBgImage", true) == true ){
	        	// With chkBgImage off fn stays empty, so ".png" is requested, and a null result
	        	// falls back to bg.png.
	        	fn = "" + Global.gCurPage;
	        }
	        
	        Log.d("BITMAP","BM"+ fn + sp.getBoolean("chkBgImage", true) );
			Bitmap bm = BookUtil.getAssetBitmap(getApplicationContext(), Global.gZipFullPath,fn+".png",1);

			// ページ画像が無い場合は背景画像を使う
			if(bm==null) {
				Log.d("LOG","null");
				bm = BookUtil.getAssetBitmap(getApplicationContext(), Global.gZipFullPath,"bg.png",1);

			}else {
				Log.d("LOG",""+bm.getHeight());
			}

			img1.setImageBitmap(bm);

		}catch (Exception e) {
			e.printStackTrace();
		}

		// Every page load saves the page, so init and onResume reopen it.
		SharedPreferences.Editor ed = sp.edit(); 
	    ed.putInt("currnetPage", Global.gCurPage); 
	    ed.commit(); 
		
    }

    // BGM再生処理
    public void setBgm(){
    	
    	// A new player is created on each call and not kept, so the per-page sound plays
    	// independently of the looping one.
    	MyBgm mBgm = new MyBgm(getApplicationContext());
	    
	    //BGM再生フラグ
	    Boolean bln = sp.getBoolean("chkBgm", true);
	    
	    if(bln==true){
			// E.g. page 12 loads 12.ogg, which is extracted to gExSoundPath and deleted by MyBgm
			// once prepared.
			String fn = Global.gCurPage+".ogg";
			mBgm.loadBGM(fn,Global.gExSoundPath);
		}
		
		
    }

    // BGM常駐
    public void setBgmAlways(){

	    // Reused across calls and recreated only after an earlier stop released it and cleared
	    // this field.
	    if(mBgmalways==null){
	    	mBgmalways = new MyBgm(getApplicationContext());
	    }
	    
	    Boolean bln = sp.getBoolean("chkBgm", true);
	    
	    if(bln==true){
			String fn = "bgm.ogg";
			// Looping must be set before loadBGM, since MyBgm applies it when the player is
			// prepared.
			mBgmalways.setLooping(true);
			mBgmalways.loadBGM(fn,Global.gExBgmPath);
		}
	    else 
	    {
			//BGM再生の終了と初期化
			mBgmalways.stop(0);
			mBgmalways = null;
		}
	    
    }
    
    // テキストセット
    public void setText(){

        String fn;
        String strTmp;

		fn = Global.gCurPage + ".txt";
        
        
		try {
			strTmp = BookUtil.getAssetText(getApplicationContext(), Global.gZipFullPath,fn);
			Log.d("GETTEXT","TEXT" + strTmp );

			// Page 1 never shows text, even if its file has content.
			if(strTmp.equals("") || Global.gCurPage==1){
				txtv.setText("");
				txtv.setVisibility(View.GONE);
			}else{
				txtv.setVisibility(View.VISIBLE);
				txtv.setText(strTmp);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}		

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
    	super.onCreateOptionsMenu(menu);


    	MenuItem mitem1 = menu.add(Menu.NONE,0,Menu.NONE,"JUMP");
    	MenuItem mitem2 = menu.add(Menu.NONE,1,Menu.NONE,"SETTING");
       
    	mitem1.setIcon(R.drawable.page);
    	mitem2.setIcon(R.drawable.spana);
    	
    	MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener(){
        	public boolean onMenuItemClick(MenuItem item){
        		
        		
        		// Request code 0 opens the page list and 1 the settings; onActivityResult tells
        		// them apart by these codes.
        		switch(item.getItemId()){
		        	case 0:
		        			Intent i = new Intent(getApplication(),PageList.class);
		            		startActivityForResult(i,0);
		        		break;
		        	case 1:
				   		Intent j = new Intent(getApplication(),MyPreferenceActivity.class);
		           		startActivityForResult(j,1);
		        		break;
        		}
	           return false;
        	}
        };

        mitem1.setOnMenuItemClickListener(listener);
        mitem2.setOnMenuItemClickListener(listener);
       
       // Returning true lets the menu be shown.
       return true;        
    }

    //漫画本仕様設定 true 右から左 false 左から右
    public void setPageDirection(){
		
		// true makes forward mean page +1; false reverses every turn.
		Boolean bln = sp.getBoolean("chkPageDirection", true);
		if(bln == true) {
			Global.gAdd = 1;
		}
		else
		{
			Global.gAdd = -1;
		}
    	
    }
    
     //ページの数を変える
    public void changePage(int aPage){
    	
		// E.g. with 149 pages, page 149 plus 1 gives 150, which wraps to 1 with a FIRST PAGE
		// toast, and page 1 minus 1 wraps to 149 with LAST PAGE.
		Global.gCurPage += aPage;
		
		if(Global.gCurPage < 1){
			Global.gCurPage = Global.gAllPages;
			Toast.makeText(getApplicationContext(), "LAST PAGE", Toast.LENGTH_SHORT).show();
		}
		if(Global.gCurPage > Global.gAllPages){
			Global.gCurPage = 1;
			Toast.makeText(getApplicationContext(), "FIRST PAGE", Toast.LENGTH_SHORT).show();
		}
		
	    setTitle(Global.gBookTitle + " " +Global.gCurPage + "/" +Global.gAllPages);
    	
    }
    

    // ジャンプや設定から戻ってきた時はここが呼ばれる
	protected void onActivityResult(int requestCode, int resultCode, Intent data){


		switch(requestCode){
			case 0:

				// Saves gCurPage as it stands on return from the page list, then reloads image,
				// sounds and text for that page.
				SharedPreferences.Editor ed = sp.edit(); 
				ed.putInt("currnetPage", Global.gCurPage); 
				ed.commit(); 

				setNextPage();
				setBgm();
				setBgmAlways();
				setText();

				break;

			case 1:
				Global.gCurPage = 1; 
				// init rereads the page from currnetPage along with all display preferences and
				// rebuilds the screen.
				this.init();
				break;
		}


		
		// Runs for every request code, so direction, title and button visibility follow any
		// changed settings.
		setPageDirection();
		// 画面上のタイトル表示を変える
	    setTitle(Global.gBookTitle + " " +Global.gCurPage + "/" +Global.gAllPages);
		//ボタン表示の変更
        bln = sp.getBoolean("chkShowButton", true);
        setShowButton(bln);
	}       
}

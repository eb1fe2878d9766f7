package com.weltevan.workingmemory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.appbrain.AppBrain;

public class MainActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppBrain.init(this);
		setContentView(R.layout.activity_main);
		
		supportMultiScreenSize(); //Allow run on Multi Screen Sizes dynamically
	}
	
	//OnClick states what to do according to the invoked sender (that clicked)
	public void onClick(View v){
		if(v.getId() == R.id.play_button){
			startActivity(new Intent(MainActivity.this, PickLevelActivity.class));
		}else if(v.getId() == R.id.score_button){
			startActivity(new Intent(MainActivity.this, ScoreActivity.class));
		}else //any other view (exit button)
			onBackPressed();    //calls onBackPressed to finish the current activity (and maybe show an ad)
	}
	
	//Allow run on Multi Screen Sizes dynamically
	private void supportMultiScreenSize(){
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		//fetch base-views
		ImageView title = (ImageView)findViewById(R.id.title);
		LinearLayout l1 = (LinearLayout)findViewById(R.id.linearLayout1);
		Button play = (Button)findViewById(R.id.play_button);
		Button score = (Button)findViewById(R.id.score_button);
		Button exit = (Button)findViewById(R.id.exit_button);
		
		//change sizes of title image by screen height:
		ViewGroup.LayoutParams params = title.getLayoutParams();
		// The title height is 16.66% of screen height, and its width is height*100/13.333, about
		// 7.5 times the height.
		int temp = (int)((screenHeight/100f)*16.66f);//template | {1/6 height}
		params.height = temp;
		title.getLayoutParams().width = (int)( (temp*100)/13.333f );
		
		//change title margin top:
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams)(title.getLayoutParams());
		// The same top margin is used for both the title and the button row.
		temp = (int)((screenHeight/100f)*8.333f);//sets the margin top to 1/12 of height
		titleParams.topMargin = temp;
		((RelativeLayout.LayoutParams)(l1.getLayoutParams())).topMargin = temp;

		//resize l1 & buttons:
		temp = (int)((screenHeight/100f)*25f);//template | {1/4 height}
		
		//l1:
		l1.getLayoutParams().width = (temp*2);
		l1.getLayoutParams().height = temp;
		
		//buttons: 
		play.getLayoutParams().width = temp;
		score.getLayoutParams().width = temp;
		exit.getLayoutParams().width = temp;
		exit.getLayoutParams().height = temp;
		
		int dpi = getResources().getDisplayMetrics().densityDpi;
		int j = (int)pixelToDp(temp,dpi);
		// The text size is 20% of the button size in dp, e.g. 200 px at 320 dpi is 100 dp, giving
		// 20 dp text.
		j = Math.round(j/5f);//text size is to be 1/5(=20%) from view's size.
		play.setTextSize(TypedValue.COMPLEX_UNIT_DIP, j);
		score.setTextSize(TypedValue.COMPLEX_UNIT_DIP, j);
		exit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, j);
	}
	
	private float pixelToDp(int px, int dpi){//convert pixel to dp by density
		// 160 dpi is the baseline density where one dp equals one pixel.
		return (px / (dpi/160f)); //dp is relative to a 160 dpi screen
	}
	
	//ads out dialog:
	@Override
	public void onBackPressed(){
		//ads:
		super.onBackPressed();
		// The ad is shown only when going back actually finishes the activity.
		if(isFinishing())
			AppBrain.getAds().maybeShowInterstitial(MainActivity.this);//show ad in window when user clicks <back button> (leaving app)
	}

}//MainActivity class

package com.norronex.View;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.lebangmeishi.R;
import com.norronex.tools.SelectPicPopupWindow;
import com.norronex.tools.ZiTiPopWindow;

import java.io.File;

/**
 * Settings screen: shows the size of the app's external cache, lets the user clear it after a
 * confirmation dialog, and flips the images of a switch and three binding icons on each tap.
 */
public class OptionActivity extends SwipeBackActivity{
	ImageView bangqq,bangweixin,bangweibo,kaiguanimg;
	ImageView backimg;
	TextView jiaosheng,zuisheng,zuijia,liulianginfo,quxiao,zitiinfo,liuliangtongji;
	File file;
	private LinearLayout backll;
	private RelativeLayout boundLayout,toumingLayout,ctrlLayout;
	SelectPicPopupWindow menuWindow;
	ZiTiPopWindow zitiWindow;
	private TextView backtv; 
	/**
	 * Starts at 1, so the first tap on the switch shows the guan image with its toast and sets 0;
	 * each later tap alternates.
	 */
	private int flag=1;
	RelativeLayout qinghuanLayout;
	/**
	 * The three binding flags start at 0, so the first tap on each icon shows bangkai and the next
	 * shows bangguan again.
	 */
	private int flag1=0;
	private int flag2=0;
	private int flag3=0;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.option);
		// Android returns null here when external storage is unavailable; the clear action maps a
		// null directory to a null path so nothing is deleted.
		file = getExternalCacheDir();
		backll=(LinearLayout)findViewById(R.id.backll);
		bangqq=(ImageView)findViewById(R.id.bangqqimg);
		bangweixin=(ImageView)findViewById(R.id.bangweixinimg);
		bangweibo=(ImageView)findViewById(R.id.bangweiboimg);
		backimg=(ImageView)findViewById(R.id.backimg);
		backtv=(TextView)findViewById(R.id.backtv);
		qinghuanLayout=(RelativeLayout)findViewById(R.id.qingkonghuancunrl);
		zuijia=(TextView)findViewById(R.id.zuijia);
		zuisheng=(TextView)findViewById(R.id.zuisheng);
		jiaosheng=(TextView)findViewById(R.id.jiaosheng);
		quxiao=(TextView)findViewById(R.id.quxiao);
		liuliangtongji=(TextView)findViewById(R.id.liuliangtongji);
		try {
			// The cast binds before the divisions, so the byte total becomes an int and is
			// integer-divided twice: 5,767,168 bytes gives 5632 and then 5, shown as "5M", and
			// anything under 1,048,576 bytes shows "0M".
			liuliangtongji.setText(((int)getFolderSize(file)/1024/1024+"M"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		ctrlLayout=(RelativeLayout)findViewById(R.id.pop_layout);
		boundLayout=(RelativeLayout)findViewById(R.id.boundoptionrl);
		backll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		kaiguanimg=(ImageView)findViewById(R.id.kaiguan);
		kaiguanimg.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap swaps the image and toast according to the current flag and then stores
				// the other value.
				switch(flag){
				case 0:kaiguanimg.setImageResource(R.drawable.kai);
				Toast.makeText(getApplication(), "已打开", 1000).show();flag=1;break;
				case 1:kaiguanimg.setImageResource(R.drawable.guan);
				Toast.makeText(getApplication(), "已关闭", 1000).show();
				flag=0;break;
				}
			}
		});
		bangqq.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(flag1){
				case 0:bangqq.setImageResource(R.drawable.bangkai);flag1=1;break;
				case 1:bangqq.setImageResource(R.drawable.bangguan);flag1=0;break;
				}
			}
		});
		bangweixin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(flag2){
				case 0:bangweixin.setImageResource(R.drawable.bangkai);flag2=1;break;
				case 1:bangweixin.setImageResource(R.drawable.bangguan);flag2=0;break;
				}
			}
		});
		bangweibo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(flag3){
				case 0:bangweibo.setImageResource(R.drawable.bangkai);flag3=1;break;
				case 1:bangweibo.setImageResource(R.drawable.bangguan);flag3=0;break;
				}
			}
		});
		qinghuanLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				showDialog();
			}
		});
	}
	/**
	 * Adds up file lengths depth-first, recursing into each subdirectory. Any exception is caught
	 * here, so the caller gets whatever total was reached before it.
	 */
	private long getFolderSize(File file) throws  Exception {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				}
				else
				{
					size = size + fileList[i].length();
				}                                  
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return size;	
	}
	/**
	 * Removes a tree depth-first: every child is deleted with deleteThisPath true, but the
	 * starting path only when the caller asks. A null or empty path does nothing.
	 */
	public void deleteFolderFile(String filePath, boolean deleteThisPath) {
        if (!TextUtils.isEmpty(filePath)) {
            try {
                File file = new File(filePath);
                if (file.isDirectory()) {
                    // 处理目录
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        deleteFolderFile(files[i].getAbsolutePath(), true);
                    }
                }
                // Children are already gone at this point, so a directory is deleted only if it is
                // now empty; a child that failed to delete keeps its parent.
                if (deleteThisPath) {
                    if (!file.isDirectory()) {
                        // 如果是文件，删除
                        file.delete();
                    } else {
                        // 目录
                        if (file.listFiles().length == 0) {
                            // 目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
	public void showDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("确定清空？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The dialog is dismissed first; the deletion and the new size then run
				// synchronously on the UI thread.
				dialog.cancel();
				// Passing false empties the cache directory but keeps the directory itself, so the
				// same path can be measured again on the next line.
				deleteFolderFile(file == null ? null : file.getPath(), false);
				try {
					// Measures again after deleting so the label shows what is left: 0M once
					// everything is removed.
					liuliangtongji.setText(((int)getFolderSize(file)/1024/1024+"M"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
	/**
	 * Shared handler for popup rows. The three data-usage choices write to liulianginfo and close
	 * menuWindow, while the three size choices write to zitiinfo and close zitiWindow.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zuijia:liulianginfo.setText("最佳");menuWindow.dismiss();break;
			case R.id.jiaosheng:liulianginfo.setText("较省流量");menuWindow.dismiss();break;
			case R.id.zuisheng:liulianginfo.setText("最省流量");menuWindow.dismiss();break;
			case R.id.da:zitiinfo.setText("大");zitiWindow.dismiss();break;
			case R.id.zhong:zitiinfo.setText("中");zitiWindow.dismiss();break;
			case R.id.xiao:zitiinfo.setText("小");zitiWindow.dismiss();break;
			// Ids that match none of the six rows change nothing and leave both popups open.
			default:break;
			}
		}
	};
}

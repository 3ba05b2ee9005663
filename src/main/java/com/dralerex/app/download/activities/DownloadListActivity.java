/*
 * Shows download items as a paged list fetched from the server and keeps each row's download state
 * in step with broadcasts. onCreate fills the adapter with the first page through
 * ArticleItemMoreLoader, and onScroll asks for the next page, with a loading footer, when the last
 * row comes into view. The top-right button switches the adapter between common and delete modes.
 * UpdateReceiver takes updateUI broadcasts, writes the reported state and sizes into the matching
 * DownloadItem and redraws that row if it is visible.
 */
package com.dralerex.app.download.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.dralerex.app.R;
import com.dralerex.app.common.AsyncMoreLoader;
import com.dralerex.app.download.adapter.DownloadAdapter;
import com.dralerex.app.download.downloader.Downloader;
import com.dralerex.app.download.service.DownloadService;
import com.dralerex.app.download.service.OSSServiceUtil;
import com.dralerex.app.http.PostParameter;
import com.dralerex.app.http.Request;
import com.dralerex.app.http.RequestBuilder;
import com.dralerex.app.model.DownloadItem;
import com.dralerex.app.model.ReturnData;
import com.dralerex.app.ui.BaseActivity;
import com.dralerex.app.utils.ActivityJumpTool;
import com.dralerex.app.utils.Constants;
import com.dralerex.app.utils.NetWorkUtils;

import java.util.List;

public class DownloadListActivity extends BaseActivity implements AbsListView.OnScrollListener {

  private ListView mListView;
  private DownloadAdapter mDownloadAdapter;
  private View mFooterView;
  private ArticleItemMoreLoader mMoreLoader;
  private UpdateReceiver  myReceiver;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.download_list);
    super.onCreate(savedInstanceState);
    OSSServiceUtil.init(getApplicationContext());
    setTitle("下载列表");
    setActionBarType(TYPE_TEXT, true, "删除");
    mDownloadAdapter = new DownloadAdapter(this);
    mListView = (ListView) findViewById(R.id.mDownloadList);
    mListView.setAdapter(mDownloadAdapter);
    // Starts at page 1 with 15 items per page. The first page is requested right away, and later
    // pages are requested by onScroll.
    mMoreLoader = new ArticleItemMoreLoader(this, getUrl(), 1, 15);
    mMoreLoader.loadMore(new TypeToken<ReturnData<List<DownloadItem>>>() {});
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps only open an item in common mode; in delete mode they are ignored here, and so is
        // the loading footer.
        if (mDownloadAdapter.getMode() == DownloadAdapter.Mode.common && position < mDownloadAdapter.getCount()) {
          DownloadItem item = mDownloadAdapter.getItem(position);
          ActivityJumpTool.startActivity(DownloadListActivity.this,item.action,new Intent());
        }
      }
    });
    mListView.setOnScrollListener(this);
    myReceiver = new UpdateReceiver(this);
    myReceiver.registerAction("updateUI");
    checkNetwork();
  }

  private void checkNetwork(){
    // A type of -1 is treated as no network and only shows a toast, because the first page request
    // has already been started.
    int type = NetWorkUtils.getNetworkType(this);
    if(type==-1){
      Toast.makeText(this,"没有可用网络，请检查网络设置。",Toast.LENGTH_SHORT).show();
    }
  }

  public static void startSelf(Activity activity, boolean downloadFirst) {
    Intent intent = new Intent(activity, DownloadListActivity.class);
    intent.putExtra("downloadOnStart", true);
    activity.startActivity(intent);
  }

  @Override
  public void onTopRightClick(View view) {
    // The button label names what the next tap does: entering delete mode shows the finishing
    // label, and returning to common mode restores the delete label.
    if (mDownloadAdapter.getMode() == DownloadAdapter.Mode.common) {
      setActionBarType(TYPE_TEXT, true, "完成");
      mDownloadAdapter.setMode(DownloadAdapter.Mode.delete);
    } else {
      mDownloadAdapter.setMode(DownloadAdapter.Mode.common);
      setActionBarType(TYPE_TEXT, true, "删除");
    }
  }

  private String getUrl() {
    return Constants.URL.getHost() + "/xue/api/user/doc/list";
  }

  private class ArticleItemMoreLoader extends AsyncMoreLoader<List<DownloadItem>> {

    public ArticleItemMoreLoader(Context context, String url, int current, int limit) {
      super(context, url, current, limit);
    }

    @Override
    protected Request createRequest(Context context, String url) {
      return RequestBuilder.createRequest(context, url);
    }

    @Override
    protected int onLoad(String url, int current_load, int limit_load, List<DownloadItem> data) {
      if (data == null) {
        return 0;
      }
      mDownloadAdapter.addData(data);
      return data.size();
    }

    @Override
    protected void onError() {
      super.onError();
      Toast.makeText(DownloadListActivity.this, "网络出错！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Page number and size come from the loader's own mCurrent and mLimit fields and are sent as
     * pageNum and pageSize.
     */
    @Override protected PostParameter[] getParams() {
      return new PostParameter[] {
          new PostParameter("pageNum", mCurrent),
          new PostParameter("pageSize", mLimit)
      };
    }

    /**
     * Takes down the loading footer that onScroll attached before the request.
     */
    @Override protected void onLoadFinish() {
      super.onLoadFinish();
      mListView.removeFooterView(mFooterView);
    }

    @Override public boolean doPost() {
      return true;
    }
  }

  @Override public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Acts only when the last row is visible, the list is non-empty, and the loader is neither
    // loading nor finished.
    if (mMoreLoader != null
            && absListView.getLastVisiblePosition() + 1 == totalItemCount
            && totalItemCount > 0
            && !mMoreLoader.isLoading()
            && !mMoreLoader.isFinish()) {
      if (absListView.getLastVisiblePosition() + 1 >= totalItemCount) {
        if (mFooterView == null) {
          mFooterView = LayoutInflater.from(this).inflate(R.layout.more_layout, null);
        }
        // Removing before adding keeps a single copy of the footer in case it is still attached
        // from an earlier round.
        mListView.removeFooterView(mFooterView);
        mListView.addFooterView(mFooterView);
        // The next page is requested one second later on the main thread, and mMoreLoader is
        // checked again when that task runs.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            if (mMoreLoader != null) {
              mMoreLoader.loadMore(new TypeToken<ReturnData<List<DownloadItem>>>() {
              });
            }
          }
        }, 1000);

      }
    }
  }

  @Override
  protected void onDestroy() {
    // Leaving the screen stops DownloadService and unregisters the receiver that onCreate
    // registered.
    stopService(new Intent(this, DownloadService.class));
    unregisterReceiver(myReceiver);
    super.onDestroy();
  }

  public class UpdateReceiver extends BroadcastReceiver{

    private Context context;

    public UpdateReceiver(Context context){
      this.context=context;
    }

    public void registerAction(String action){
      IntentFilter filter = new IntentFilter();
      filter.addAction(action);
      // Registers on the enclosing activity, which onDestroy pairs with unregisterReceiver.
      registerReceiver(this,filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.getAction().equals("updateUI")){
        // The action extra carries a downloader state code, -1 when absent. It is stored in the
        // item before the switch, so even a code with no matching case is recorded.
        int updateAction = intent.getIntExtra("action",-1);
        String fileUrl = intent.getStringExtra("fileUrl");
        // Broadcasts for file URLs that are not in the adapter are dropped.
        int pos = mDownloadAdapter.getPosition(fileUrl);
        if(pos==-1){
          return;
        }
        DownloadItem item= mDownloadAdapter.getItem(pos);
        if(item==null){
          return;
        }
        item.fileState.setState(updateAction);
        switch (updateAction){
          case Downloader.DOWNLOAD_SUCCESS:
            mDownloadAdapter.onDownloadComplete(item.fileUrl);
            System.out.println("download_success");
            break;
          case Downloader.DOWNLOAD_PROGRESS:
            int completeSize = intent.getIntExtra("completeSize",0);
            int totalSize = intent.getIntExtra("totalSize",0);
            item.fileState.setCompleteSize(completeSize);
            System.out.println("download_progress "+completeSize);
            item.fileState.setFileSize(totalSize);
            break;
          case Downloader.DOWNLOAD_FAILED:
            System.out.println("download_failed");
            break;
        }
        // Only a visible row has a child view, at index adapter position minus first visible
        // position. For example, pos 7 with first 5 gives child 2, and an off-screen row gives
        // null and is skipped.
        int first = mListView.getFirstVisiblePosition();
        View view = mListView.getChildAt(pos-first);
        if(view!=null){
          // The row's tag is expected to hold its ViewHolder, which setInfo refills from the
          // updated item.
          DownloadAdapter.ViewHolder holder = (DownloadAdapter.ViewHolder)view.getTag();
          mDownloadAdapter.setInfo(holder,item);
        }

      }
    }
  }
}

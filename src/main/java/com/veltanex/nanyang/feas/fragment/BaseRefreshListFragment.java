/*
 * Shows a pull-to-refresh list that can be pulled from both ends. Pull events call the
 * requestRefresh and requestLoadMore hooks and set isLoadMore to tell them apart. It also ends the
 * refresh animation when a status-code failure arrives or a ProtocolType reply parses. Subclasses
 * fill in the request hooks and handle paging, while helper methods toggle the list, the no-data
 * hint and the login prompt.
 */
package com.veltanex.nanyang.feas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.UserLoginActivity;
import com.veltanex.nanyang.feas.network.Protocol;

public class BaseRefreshListFragment extends BaseHttpFragment {
	
	protected PullToRefreshListView pullRefreshListView;
	protected ListView listView;
	protected TextView noDataView;	//no datas hint
	protected LinearLayout noLoginLay;
	protected TextView noLoginView;
	/**
	 * Paging state starting at page 1 with 10 items per page; this class never reads or advances
	 * it, so subclasses own it.
	 */
	protected int currentPage = 1;
	protected int pageSize = 10; 
	/**
	 * False for a pull-down refresh and true for a pull-up load; it is set just before the
	 * matching hook runs so the hook and later reply handling can read it.
	 */
	protected boolean isLoadMore;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated layout must contain pull_refresh_list, because initPullRefreshListView
		// casts and uses it without a null check.
		View view = inflater.inflate(R.layout.fragment_base_refresh_listview, null);
		initPullRefreshListView(view);
		return view;
	}
	
	protected void initPullRefreshListView(View view){
		
		pullRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pull_refresh_list);
		pullRefreshListView.setMode(Mode.BOTH);
		// Both refresh listeners have empty bodies; requests are started from the pull-event
		// listener below instead.
		pullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
		
		pullRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		pullRefreshListView.setOnPullEventListener(new OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state,
					Mode direction) {
				
				// During a pull from the top the header label shows the last-updated text plus the
				// current date and time; a pull from the bottom sets the label to null.
				if (state.equals(State.PULL_TO_REFRESH)) {
					 String label = null;
					 if(direction == Mode.PULL_FROM_START){
						 label = DateUtils.formatDateTime(getActivity(),
	                                    System.currentTimeMillis(),
	                                    DateUtils.FORMAT_SHOW_TIME
	                                            | DateUtils.FORMAT_SHOW_DATE
	                                            | DateUtils.FORMAT_ABBREV_ALL);
						 label = getString(R.string.last_updated) + label;
						 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
	                                label);
					 } else {
						 refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
	                                label);
					 }
                }
				
				// Example: releasing a pull from the top reaches REFRESHING with PULL_FROM_START,
				// so isLoadMore becomes false and requestRefresh runs; from the bottom it becomes
				// true and requestLoadMore runs.
				if(state.equals(State.REFRESHING)){
					
					if(direction == Mode.PULL_FROM_START){
		            	isLoadMore = false;
		            	requestRefresh();
		            }else if(direction == Mode.PULL_FROM_END){
		                isLoadMore = true;
		            	requestLoadMore();
		            }
				}
				
			}
		});
		
		// The inner ListView used for adapters, dividers and setListSelection.
		listView = pullRefreshListView.getRefreshableView();

	}
	/**
	 * 显示没有数据的提示
	 * @param nodata
	 */
	protected void showNoDatasHint(String nodata){
		// Looks up no_data_hint on each call. The local variable hides the noDataView field, which
		// stays unset. It does nothing before the view exists.
		View root = getView();
        if (root != null) {
	    	TextView noDataView = (TextView)root.findViewById(R.id.no_data_hint);
			if(noDataView != null){
				noDataView.setText(nodata);
				noDataView.setVisibility(View.VISIBLE);
			}
        }
	}
	/**
	 * Only acts when isLogin is false. It needs a created view containing lay_login_content and
	 * tv_no_login, and a tap opens the login screen and finishes the given activity.
	 */
	public void showNoLoginHint(Boolean isLogin, final Activity activity){
		if(isLogin == false){
			noLoginLay=(LinearLayout) getView().findViewById(R.id.lay_login_content);
			noLoginView= (TextView) getView().findViewById(R.id.tv_no_login);
			noLoginLay.setVisibility(View.VISIBLE);
			noLoginView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(activity, UserLoginActivity.class);
					activity.startActivity(intent);
					activity.finish();
					
				}
			});
			
		}
	
	}
	
	protected void requestRefresh(){
		
		//request refresh datas
	}
	
	protected void requestLoadMore(){
		
		//request load more datas
	}

	/**
	 * pullRefreshListView is set in initPullRefreshListView, so this and the helpers below need
	 * the view to have been created.
	 */
	protected void setRefreshListMode(Mode mode){
		
		pullRefreshListView.setMode(mode);
	}
	
	/**
	 * Disabling pull from the end leaves only pull-down refresh, so requestLoadMore can no longer
	 * fire.
	 */
	protected void pullFromEndEnable(boolean enable){
		
		if(enable){
			setRefreshListMode(Mode.BOTH);
		} else {
			setRefreshListMode(Mode.PULL_FROM_START);
		}
	}
	
	protected void setRefreshListVisibility(int visibility){
		
		pullRefreshListView.setVisibility(visibility);
	}
	
	protected void setNoDatasLayoutVisibility(int visibility){
		
		View root = getView();
        if (root != null) {
	    	TextView noDataView = (TextView)root.findViewById(R.id.no_data_hint);
			if(noDataView != null){
				noDataView.setVisibility(visibility);
			}
        }
	}
	
	protected void setListSelection(int position){
		
		listView.setSelection(position);
	}
	
	@Override
	protected void onHttpFailure(int statusCode, Throwable error) {
		
		super.onHttpFailure(statusCode, error);
		// After the superclass hides the progress view, this ends the refresh animation so the
		// list accepts another pull.
		pullRefreshListView.onRefreshComplete();
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		
		super.onHttpSuccess(urlType, responseObj);
		// Only reached for ProtocolType requests whose reply parsed to a non-null object.
		pullRefreshListView.onRefreshComplete();
	}
}

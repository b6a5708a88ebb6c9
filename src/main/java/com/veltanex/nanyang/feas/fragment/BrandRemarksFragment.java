/*
 * Shows the brand remarks list from the SMOKING_SMOKEPOSTS request. When the view is created it
 * reads a cached JSON reply; if that cache gives items, they are shown at once and refreshed
 * quietly, otherwise the request runs with the progress view. A reply with success == 1 replaces
 * the list, is written back to the cache under the same key and rebuilds the adapter; any other
 * reply shows its message. Tapping an item opens ThreadDetailFragment inside GeneralSubActivity
 * for that post.
 */
package com.veltanex.nanyang.feas.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.activity.GeneralSubActivity;
import com.veltanex.nanyang.feas.adapter.BrandRemarksAdapter;
import com.veltanex.nanyang.feas.dbcache.HttpResponseCache;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BrandRemarkEntity;
import com.veltanex.nanyang.feas.network.response.BrandRemarkEntity.BrandRemarkItem;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 香烟评论tab页
 */
public class BrandRemarksFragment extends BaseRefreshListFragment {
	
	private List<BrandRemarkItem> brandRemarks = new ArrayList<BrandRemarkItem>();
	/**
	 * Cache key: the protocol type's string form. It is set in loadItemsFromDBCache, which runs in
	 * onViewCreated before any request, so the cache update on success always has it.
	 */
	private String cachedUrl;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_common_refresh_list, null);
		initPullRefreshListView(v);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only pull-down refresh is enabled, so requestLoadMore is never triggered here.
		setRefreshListMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setDivider(getResources().getDrawable(R.drawable.base_divider));
		loadItemsFromDBCache();
		// Example: a cached reply with three items shows them right away and requests without the
		// progress view; an empty or missing cache requests with it.
		if(brandRemarks != null && brandRemarks.size() > 0){
			updateListView(brandRemarks);
			requestNetwork(false);
		} else {
			requestNetwork(true);
		}
	}
	
	/**
	 * load the cached datas
	 */
	private void loadItemsFromDBCache() {
		
		cachedUrl = Protocol.ProtocolType.SMOKING_SMOKEPOSTS.toString();
		String response = HttpResponseCache.getInstance().geHttpDataResonse(cachedUrl);
		if(TextUtils.isEmpty(response)){
			return;
		}
		BrandRemarkEntity entity = (BrandRemarkEntity)parseObjFromJson(response, BrandRemarkEntity.class);
		// Only success == 1 fills the list; any other value keeps the empty starting list.
		if(entity != null && entity.success == 1){
			brandRemarks = entity.result;
		}
	}
	
	@Override
	protected void requestRefresh() {
		// Pull-down refresh skips the progress view because the list header already shows
		// refreshing.
		requestNetwork(false);
	}
	
	private void requestNetwork(boolean progress) {
		// Skips the request when the fragment is detached, since the reply hooks need the
		// activity.
		if(getActivity() == null || !isAdded()){
			return;
		}
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestHttpPost(Protocol.ProtocolType.SMOKING_SMOKEPOSTS, requestParams, BrandRemarkEntity.class,
				getActivity(), false);
		// Shown after the request is queued; the success and failure hooks hide it again.
		setProgressShown(progress);
	}

	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj,
			String responseBody) {
		// Overrides the three-argument hook to get the raw JSON for caching. By now
		// BaseRefreshListFragment has already ended the refresh animation in the two-argument
		// hook.
		super.onHttpSuccess(urlType, responseObj, responseBody);
		if(getActivity() == null || !isAdded()){
			return;
		}
		BrandRemarkEntity entity = (BrandRemarkEntity)responseObj;
		// On success != 1 the current list stays; the server's message is shown, or the generic
		// network error text when it is empty.
		if(entity.success == 1){
			brandRemarks = entity.result;
			HttpResponseCache.getInstance().updateHttpResponseCache(cachedUrl, responseBody);
			updateListView(brandRemarks);
		} else{
			String msg = entity.message;
			if(TextUtils.isEmpty(msg)){
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}
	
	@Override
	protected void onHttpFailure(int statusCode, Throwable error) {
		super.onHttpFailure(statusCode, error);
		// On a network failure this shows the no-data hint if the current list is empty and hides
		// it otherwise.
		showNoDataHint();
	}
	
	private void updateListView(final List<BrandRemarkItem> brandRemarks) {
		
		if(getActivity() == null || !isAdded()){
			return;
		}
		// Shows or hides the hint based on the new list before the adapter is set.
		showNoDataHint();
		// A new adapter is built on each update rather than refreshing the old one.
		BrandRemarksAdapter<BrandRemarkItem> adapter = new BrandRemarksAdapter<BrandRemarkItem>(getActivity(), brandRemarks);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the pull-to-refresh header row
				BrandRemarkItem brand = brandRemarks.get(position - 1);
				Intent i = new Intent(getActivity(), GeneralSubActivity.class);
				i.putExtra("key_class", ThreadDetailFragment.class.getName());
		   		i.putExtra("key_title", brand.title);
		   		i.putExtra("post_id", brand.postId);
		   		// Passed to ThreadDetailFragment as given.
		   		i.putExtra("post_type", "2");
		   		i.putExtra("post_name", brand.title);
		   		UiUtils.startActivity(getActivity(), i);
			}
		});
	}
	
	private void showNoDataHint(){
		// An empty list shows the list_no_data text; any other list hides the hint.
		if(brandRemarks != null && brandRemarks.size() <= 0){
			showNoDatasHint(getString(R.string.list_no_data));
		} else {
			setNoDatasLayoutVisibility(View.GONE);
		}
	}

}

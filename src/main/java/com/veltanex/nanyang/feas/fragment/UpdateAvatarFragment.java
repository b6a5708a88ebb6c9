/*
 * Shows a grid of twelve preset avatar faces, marks the one saved in preferences, lets the user
 * tap a different one, and submits the choice to the server. bindClickEvent reads the saved
 * 1-based number, builds one map per face for a SimpleAdapter, and wires the grid and the confirm
 * button. Taps go through MyTypeOnItemClick into changeItemImg, which edits those maps in place
 * and redraws. The zero-based typeLastItem is the state shared between tapping and requestNetwork,
 * and onHttpSuccess reports the result.
 */
package com.veltanex.nanyang.feas.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltanex.nanyang.feas.R;
import com.veltanex.nanyang.feas.greendao.SessUser;
import com.veltanex.nanyang.feas.network.Protocol;
import com.veltanex.nanyang.feas.network.response.BaseEntity;
import com.veltanex.nanyang.feas.tools.PreferenceSettings;
import com.veltanex.nanyang.feas.tools.UiUtils;

import de.greenrobot.event.EventBus;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新个人头像
 */
public class UpdateAvatarFragment extends BaseHttpFragment {

	/**
	 * Must equal the length of imgs, because both loops in bindClickEvent index imgs and choose
	 * with i from 0 to TYPE_NUM-1.
	 */
	private static final int TYPE_NUM = 12;						//可选头像个数
	/**
	 * Set to the saved avatar's position in bindClickEvent, so pressing the confirm button without
	 * tapping any avatar sends the currently saved avatar.
	 */
	private int typeLastItem = 0;								//类别上一次点击图片位置
	/**
	 * 1-based number as stored in preferences; grid positions use headerPic-1, so a saved 3 is
	 * position 2.
	 */
	int headerPic;													//当前保存的头像序号
	private SimpleAdapter avatarAdapter;
	private GridView gridView;

	/**
	 * Event posted on EventBus after a successful save that carries a message.
	 */
	public static final String KEY_REFRESH = "refresh";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_update_avatar, null);
		return view;
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void bindClickEvent() {
		// The grid and button live in the fragment's view, so nothing is wired if it does not
		// exist yet.
		View view = getView();
		if (view == null) {
			return;
		}
		//从设置读取当前头像
		headerPic = PreferenceSettings.getSettingInt(getActivity(),
				PreferenceSettings.SettingsField.HEADER_PIC, 1);
		// The preference defaults to 1, the first face, when none is stored. Every later use
		// indexes the 12-entry arrays with headerPic-1, so the stored value is expected to lie in
		// 1..12.
		typeLastItem = headerPic - 1;
		gridView = (GridView) view.findViewById(R.id.avatar_grid);
		TextView avatarSure = (TextView) view.findViewById(R.id.avatar_ok);
		avatarSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestNetwork();
			}
		});
		
        // Only the saved position gets the checked drawable. For example, headerPic 3 checks index
        // 2 and leaves the other eleven unchecked.
        int[] choose = new int[TYPE_NUM];
        for (int i=0; i<TYPE_NUM; i++) {
        	//标记当前头像为选中
            if (headerPic-1 == i) {
                choose[i] = R.drawable.iv_radiobtn_checked;
            } else {
                choose[i] = R.drawable.iv_radiobtn_unchecked;
            }
        }
        
        // The keys "radioIcon" and "radioChoose" must match the from-array below, which binds them
        // by order to avatar_icon and avatar_choose in each cell.
        final List<HashMap<String, Object>> avatarItems = new ArrayList<HashMap<String, Object>>();//class AdapterItem的集合
        for (int i=0; i<TYPE_NUM; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("radioIcon", imgs[i]);
            item.put("radioChoose", choose[i]);
            avatarItems.add(item);
        }
        //初始化适配器
        avatarAdapter = new SimpleAdapter(this.getActivity().getApplicationContext(), avatarItems, R.layout.list_item_avatar,
        		new String[] { "radioIcon", "radioChoose"}, 
        		new int[] {R.id.avatar_icon, R.id.avatar_choose });
        
        if (gridView != null) {
        	gridView.setAdapter(avatarAdapter);
        	gridView.setOnItemClickListener(new MyTypeOnItemClick());
		}
	}
	
	/**
	 * 
	 * @param adapter
	 * @param position 点击的图片位置
	 * @param checked 是否选中
	 */
	private void changeItemImg(SimpleAdapter adapter, int position, boolean checked) {
        // Relies on SimpleAdapter returning the same map objects held in avatarItems, so mutating them
        // and notifying refreshes the grid.
        final HashMap<String, Object> mapType = (HashMap<String, Object>) adapter.getItem(position);
        
        // The saved avatar's map is fetched on every call, whichever position was tapped.
        final HashMap<String, Object> mapHead = (HashMap<String, Object>) adapter.getItem(headerPic-1);
        
        // Clears the saved avatar's mark first, so the originally saved avatar stops showing as
        // checked once any item is tapped, while a tap on the saved avatar itself still checks it.
        mapHead.put("radioChoose", R.drawable.iv_radiobtn_unchecked);
        mapHead.put("radioIcon", imgs[headerPic-1]);
        if (checked) {
        	//被点击后
        	mapType.put("radioChoose", R.drawable.iv_radiobtn_checked);
		} else  {
			mapType.put("radioChoose", R.drawable.iv_radiobtn_unchecked);
		}
        mapType.put("radioIcon", imgs[position]);
        // A single notify redraws every cell, so both edited maps show their new marks together.
        adapter.notifyDataSetChanged();
    }
	
	/**
	 * Worked case with saved avatar 3, so typeLastItem starts at 2. A tap on 5 unchecks 2 and
	 * checks 5, and a later tap on 7 unchecks 5 and checks 7. A tap on 2 then unchecks 7 and
	 * checks 2 again.
	 */
	private class MyTypeOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			//取消上一次选中项
			if ((typeLastItem != position || headerPic-1 == position) 
					&& typeLastItem >= 0) {
				
				// Unchecks the previous tap. Also runs when the saved avatar itself is tapped; the
				// check below marks it again.
				changeItemImg(avatarAdapter, typeLastItem, false);
            }
            // Updated before the check, so the confirm button sends the face tapped last.
            typeLastItem = position;
            changeItemImg(avatarAdapter, position, true);
		}
	}
	
	/**
	 * 保存或修改头像
	 */
	private void requestNetwork() {
		Map<String, String> requestParams = new HashMap<String, String>();
		// Converts back to the 1-based number, so grid position 4 is sent as "5".
		requestParams.put("headerPic", String.valueOf(typeLastItem+1));
		requestHttpPost(Protocol.ProtocolType.CONSUMER_INFO_UPD, requestParams, BaseEntity.class, getActivity(),false);
		setProgressShown(true,1);
	}
	
	@Override
	protected void onHttpSuccess(Protocol.ProtocolType urlType, Object responseObj) {
		super.onHttpSuccess(urlType, responseObj);
		BaseEntity entity = (BaseEntity) responseObj;
		if (entity.success==1) {
			new SessUser();
			// Posted on every success, whether or not the server sent a message.
			EventBus.getDefault().post("join_user");
			// The refresh event and closing the screen happen only when the success response
			// carries a non-empty message.
			if (!TextUtils.isEmpty(entity.message)) {
				UiUtils.showCrouton(getActivity(), entity.message, Style.CONFIRM);
				EventBus.getDefault().post(KEY_REFRESH);
				finishAfterCrouton();
			}
		}else {
			// Falls back to the generic network-error text when the server gives no reason.
			String msg = entity.message;
			if (TextUtils.isEmpty(msg)) {
				msg = getString(R.string.common_network_error);
			}
			UiUtils.showCrouton(getActivity(), msg, Style.ALERT);
		}
	}
	
	
	/**
	 * Position i shows face i+1. Both the initial grid and changeItemImg take the icon from here
	 * by position.
	 */
	private Integer[] imgs = new Integer[] {
			R.drawable.face_01,
			R.drawable.face_02,
			R.drawable.face_03,
			R.drawable.face_04,
			R.drawable.face_05,
			R.drawable.face_06,
			R.drawable.face_07,
			R.drawable.face_08,
			R.drawable.face_09,
			R.drawable.face_10,
			R.drawable.face_11,
			R.drawable.face_12
	};
	
}

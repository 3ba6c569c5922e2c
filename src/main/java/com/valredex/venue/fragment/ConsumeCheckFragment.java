/*
 * The view is inflated once and kept in root. A click on the check button validates the typed code
 * and posts it. The reply arrives later and either opens CheckActivity or shows a toast, and each
 * callback checks first that the fragment is still attached to its activity.
 */
package com.valredex.venue.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valredex.venue.R;
import com.valredex.venue.activity.CheckActivity;
import com.valredex.venue.entity.OrderComm;
import com.valredex.venue.manager.JsonParser;
import com.valredex.venue.manager.ProtocolManager;
import com.valredex.venue.util.JsonUtil;
import com.valredex.venue.util.SettingUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * First tab: the staff type a customer's consume code and look it up; a valid code opens
 * CheckActivity with its order.
 */
public class ConsumeCheckFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = "checkfragment";
	private View root;
	/**
	 * afinal's FinalActivity.initInjectedView fills these fields from the ids in each annotation.
	 * The click attribute names onClick below as the button's handler.
	 */
	@ViewInject(id = R.id.title_text)
	TextView title;
	@ViewInject(id = R.id.check_custom_code)
	EditText check_custom_code;
	@ViewInject(click = "onClick", id = R.id.num_check)
	Button num_check;

	public static ConsumeCheckFragment newInstance(Bundle bundle) {
		ConsumeCheckFragment fragment = new ConsumeCheckFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first inflated view is reused. A kept view still attached to an old parent must be
		// detached first, or adding it to the new container throws.
		if (root == null) {
			root = inflater.inflate(R.layout.fragment_check, container, false);
			FinalActivity.initInjectedView(this, root);
			title.setText(R.string.string1);
		} else {
			ViewGroup p = (ViewGroup) root.getParent();
			if (p != null)
				p.removeView(root);
		}
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.num_check:
			// The input is trimmed, so text of only spaces counts as empty and gets the warning
			// toast.
			final String code = check_custom_code.getText().toString().trim();
			if (code.equals("")) {
				Toast.makeText(getActivity(), R.string.string40, Toast.LENGTH_SHORT).show();
				return;
			}
			checkCode(code);
			break;
		}
	}

	// 查询消费码
	private void checkCode(final String code) {
		// If no venue has been saved, getVenueID gives an empty string, and that string is sent as
		// it is.
		String venueID = SettingUtil.getInstance(getActivity()).getVenueID();
		ProtocolManager.getInstance(getActivity()).postJson(
				"http://venue-api.example/BaseFunction/ConsumeCheck",
				JsonUtil.postCheckInfo(code, venueID, 0), new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						// The reply can arrive after the fragment has left its activity.
						// getActivity is then null and the reply is dropped.
						if (getActivity() == null)
							return;
						OrderComm order = (OrderComm) JsonParser.getInstance(getActivity())
								.jsonToObject(t, OrderComm.class);
						// "100" is the only code accepted as success. A null order, from a reply
						// that could not be parsed, falls through to a toast with empty text.
						if (order != null && "100".equals(order.ResultCode)) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("Order", order);
							// Sent with the order, so CheckActivity gets the code as it was typed,
							// after trimming.
							bundle.putString("CustomCode", code);
							turnToNextActivity(CheckActivity.class, bundle);
						} else {
							Toast.makeText(getActivity(), order == null ? "" : order.ResultMessage,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// Same detachment guard as onSuccess.
						if (getActivity() != null)
							Toast.makeText(getActivity(), strMsg, Toast.LENGTH_SHORT).show();
					}
				});
	}
}

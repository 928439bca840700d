/*
 * Shows a dropdown popup that lists saved accounts. The accounts are read from SdCardDBHelper when
 * the object is built and bound to a UserAccountAdapter that is set on the popup's ListView. The
 * popup takes its width from the view passed to the constructor and drops down under the view
 * passed to show. update replaces the listed accounts, and setOnSelectListener stores the
 * OnSelectListener callback.
 */
package com.sytara.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sytara.adapter.UserAccountAdapter;
import com.sytara.entity.NamePwd;
import com.sytara.tool.SdCardDBHelper;

import java.util.ArrayList;
import java.util.List;

public class GHUserAccountPop {

    public PopupWindow popupWindow;

    private Activity context;

    private List<NamePwd> listAccount = new ArrayList<NamePwd>();

    public OnSelectListener selectListener;

    private UserAccountAdapter mUserAccountAdapter;

    private List<NamePwd> list;

    private ListView gh_listview;

    public GHUserAccountPop(Activity context, View clickView) {

        this.context = context;
        init(clickView);
    }

    private void init(View clickView) {

        list = SdCardDBHelper.getInstance(context).getAllAccountInfo();

        View contentView = View.inflate(context, SytaraGetView.getLayoutId(context, "gh_login_account_pop"), null);

        // The width is the anchor's measured width, so clickView must already be laid out; before
        // layout it measures 0 and the popup would have no width. The final true makes the window
        // focusable.
        popupWindow = new PopupWindow(contentView, clickView.getMeasuredWidth(), WindowManager.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        LayoutInflater.from(context).inflate(SytaraGetView.getLayoutId(context, "gh_login_account_item"), null);

        gh_listview = (ListView) contentView.findViewById(SytaraGetView.getViewId(context, "gh_listview_test"));

        // The adapter is given this popup along with the context, and its rows are supplied on the
        // next line.
        mUserAccountAdapter = new UserAccountAdapter(context, null, this);
        mUserAccountAdapter.setDatas(list);//设置适配器默认数据

        gh_listview.setAdapter(mUserAccountAdapter);

    }

    public void dismiss() {

        // The isShowing check means calling dismiss on a closed popup does nothing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns this so setup can be chained, for example new GHUserAccountPop(activity,
     * view).setOnSelectListener(listener).
     */
    public GHUserAccountPop setOnSelectListener(OnSelectListener selectListener) {

        this.selectListener = selectListener;
        return this;
    }

    /**
     * Acts as a toggle. A hidden popup drops down under clickView and a visible one is dismissed,
     * so two calls in a row open it and then close it.
     */
    public void show(View clickView) {

        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow.showAsDropDown(clickView);
        } else if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    //刷新适配器
    public void update(List<NamePwd> userInfoList) {

        // Refills listAccount and hands it to the adapter, so the rows shown are the given accounts.
        listAccount.clear();
        // addAll copies the references into this object's own list, so later changes to the
        // caller's list do not change the rows.
        listAccount.addAll(userInfoList);
        mUserAccountAdapter.setDatas(listAccount);
    }

    //选项点击事件接口
    public interface OnSelectListener {
        void onSelect(NamePwd namePwd);

        void onDelete(NamePwd namePwd);
    }
}

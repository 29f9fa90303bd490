/*
 * Process-wide single holder that shows one bottom sheet at a time, built from a layout resource.
 * show closes any sheet still open and inflates the layout. It hides or disables the ids named by
 * an IBottomViewAction and makes each direct child a button that reports its id to the callback
 * and then closes the sheet. A layout whose root is not a ViewGroup becomes one button as a whole.
 */
package com.renrafen.callerlive.ui.view;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrafen.callerlive.lite.R;
import com.renrafen.callerlive.utils.CommonUtil;

public class BottomDialogSheetWrapper {

    BottomSheetDialog bottomSheetDialog;
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private volatile static BottomDialogSheetWrapper instance;
    /**
     * Last activity passed to show; dismiss checks its validity before closing the sheet.
     */
    private Activity mActivity;

    private BottomDialogSheetWrapper(){}

    public static BottomDialogSheetWrapper getInstance(){

        if(instance == null){
            synchronized (BottomDialogSheetWrapper.class){
                if(instance == null){
                    instance = new BottomDialogSheetWrapper();
                }
            }
        }

        return instance;
    }

    public void show(Activity activity, @LayoutRes int layoutRes,
                     final BottomSheetItemClick bottomSheetItemClick, IBottomViewAction action)
    {

        // For an invalid activity nothing is shown and the previous sheet and activity stay as
        // they were.
        if(!CommonUtil.isValidateActivity(activity)){
            return;
        }

        // The activity is replaced before dismiss runs, so the validity check there tests the new
        // activity, not the one the old sheet was shown in.
        mActivity = activity;
        dismiss();

        bottomSheetDialog = new BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme);

        // Inflated without a parent, so the root's layout_ attributes are not applied;
        // setContentView attaches it later.
        View sheetContent = LayoutInflater.from(activity).inflate(
                layoutRes, null);

        if(sheetContent == null) return;

        if(sheetContent instanceof ViewGroup){

            ViewGroup bottomView = (ViewGroup)sheetContent;

            int childCount = bottomView.getChildCount();

            // A ViewGroup root with no children gets no listeners but is still shown.
            if(childCount > 0) {

                if(action != null){
                    // Ids are searched across the whole inflated tree, not only among direct
                    // children.
                    int[] items = action.goneItems();
                    if(items != null && items.length > 0){
                        for(int i = 0; i < items.length; i++){
                            bottomView.findViewById(items[i]).setVisibility(View.GONE);
                        }
                    }

                    int[] disableItems = action.disableItems();
                    if(disableItems != null && disableItems.length > 0){
                        for(int i = 0; i < disableItems.length; i++){
                            // Disabled rather than unclickable, since the click listener set
                            // below makes every child clickable again.
                            bottomView.findViewById(disableItems[i]).setEnabled(false);
                        }
                    }
                }

                // Only direct children get listeners; tapping a child with id X calls
                // onItemClick(X, child) and then closes the sheet, while disabled children deliver
                // no clicks.
                for(int i = 0; i < childCount; i++){
                    View view = bottomView.getChildAt(i);
                    if(view != null){
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                if(bottomSheetItemClick != null){
                                    bottomSheetItemClick.onItemClick(v.getId(), v);
                                }
                                dismiss();
                            }
                        });
                    }
                }
            }
        }else{
            sheetContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    if(bottomSheetItemClick != null){
                        bottomSheetItemClick.onItemClick(v.getId(), v);
                    }
                    dismiss();
                }
            });
        }

        bottomSheetDialog.setContentView(sheetContent);
        bottomSheetDialog.show();
    }

    public void dismiss()
    {
        // Closes only a sheet that is showing and whose activity is still valid; any exception
        // from dismiss is printed and swallowed.
        if(bottomSheetDialog != null && bottomSheetDialog.isShowing() && CommonUtil.isValidateActivity(mActivity)){
            try
            {
                bottomSheetDialog.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public interface BottomSheetItemClick {
        void onItemClick(int id, View view);
    }
}

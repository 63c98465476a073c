/*
 * Hosts the album screen and exposes the FunctionBean through the AlbumPanelNode interface.
 * lazyInit checks storage permissions and loads AlbumFragment into the container once they are
 * granted, requesting them first if they are missing. A refusal either opens the app's settings
 * page or leaves the panel. Back presses end with this panel popped when nothing deeper handles
 * them, and finish pops it directly.
 */
package com.sellalia.shipper.assister.album.ui;

import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.sellalia.shipper.assister.R;
import com.sellalia.shipper.assister.album.bean.FunctionBean;
import com.sellalia.shipper.assister.album.interfaces.AlbumPanelNode;
import com.sellalia.shipper.assister.album.utils.AlbumUtils;
import com.sellalia.shipper.assister.funs.shipper.ShipperFragment;

import java.util.List;

public class AlbumPanel extends ShipperFragment implements AlbumPanelNode {




    private FunctionBean functionBean;

    /**
     * Arguments are empty; the function bean is not carried in them and must be supplied through
     * setFunctionBean.
     */
    public static AlbumPanel newInstance() {

        Bundle args = new Bundle();

        AlbumPanel fragment = new AlbumPanel();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.shipper_album_panel_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    @Override
    protected void lazyInit() {
        super.lazyInit();
        if (AlbumUtils.INSTANCE.isCheckPermissionGranted(_mActivity)){
            loadRootFragment(R.id.mContainer, AlbumFragment.newInstance());
        }else{
            PermissionUtils.permissionGroup(AlbumUtils.INSTANCE.permissions())
                    .callback((boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) -> {
                        if (isAllGranted){
                            loadRootFragment(R.id.mContainer, AlbumFragment.newInstance());
                        }else{
                            // A permanent denial opens the system settings page for this app and
                            // keeps the panel open without content; an ordinary denial leaves the
                            // panel via back.
                            if(deniedForever.size() > 0) {
                                AppUtils.launchAppDetailsSettings();
                            }else{
                                onBackPressedSupport();
                            }
                        }
                    }).request();

        }

    }

    @Override
    public void onBackPressed() {
        onBackPressedSupport();
    }

    @Override
    public boolean onBackPressedSupport() {
        // The superclass gets the first chance to consume back; if it declines, this panel pops
        // itself. Returning true always marks the event as handled.
        if (!super.onBackPressedSupport()){
            pop();
        }
        return true;
    }

    public void setFunctionBean(FunctionBean functionBean) {
        this.functionBean = functionBean;
    }

    @Override
    public FunctionBean getFunctionBean() {
        return functionBean;
    }

    @Override
    public void finish() {
        pop();
    }
}

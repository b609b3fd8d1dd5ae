/*
 * Binds the title bar views of the main activity and handles taps on them. Build it through
 * create, which sets the activity before bindViews looks up the views. The other methods assume
 * those views exist. One shared click listener dispatches by view identity: the menu icon toggles
 * the drawer, and the wallet and data rows open recharge or redeem flows through the activity's
 * RechargeController. The referral row opens the referral screen, and the sub-menu icon shows a
 * popup. The show and hide methods switch the bar between its main, edit and back-button states.
 */
package com.free.data.recharge.utils;

import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.free.data.recharge.MainFragmentActivity;
import com.free.data.recharge.R;
import com.free.data.recharge.RechargeController;
import com.free.data.recharge.ReferralFragment;

public class TitleBarController {

    private MainFragmentActivity activity;

    /**
     * Static, so it holds the layout bound by the most recently created controller and can be
     * reached without an instance.
     */
    public static RelativeLayout titleLayout;

    private ImageView menuIcon;
    private TableRow walletRow, dataRow, referralRow;
    private ImageView subMenuIcon, editIcon;

    private ImageView backIcon;

    public static TitleBarController create(MainFragmentActivity activity) {
        TitleBarController controller = new TitleBarController();
        controller.activity = activity;
        controller.bindViews();

        return controller;
    }

    /**
     * All views are looked up by id in the activity, so its content view must already be set, or
     * findViewById returns null and the listener setup below throws.
     */
    private void bindViews() {

        titleLayout = (RelativeLayout) activity.findViewById(R.id.llTitle);

        menuIcon = (ImageView) activity.findViewById(R.id.menuIV);

        walletRow = (TableRow) activity.findViewById(R.id.walletTR);
        dataRow = (TableRow) activity.findViewById(R.id.dataTR);
        referralRow = (TableRow) activity.findViewById(R.id.referralTR);

        subMenuIcon = (ImageView) activity.findViewById(R.id.subMenuIV);
        editIcon = (ImageView) activity.findViewById(R.id.editIV);

        backIcon = (ImageView) activity.findViewById(R.id.backIV);

        // Comparing by reference works because each bound view is held in its own field.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == menuIcon) {
                    activity.drawerFragment.toggleDrawer();
                } else if (view == walletRow) {
                    // The controller is created on first tap and kept on the activity for later
                    // taps.
                    if (activity.offerLauncher == null)
                        activity.offerLauncher = new RechargeController();
                    // Without enough balance the wallet dialog opens in place of the recharge
                    // dialog.
                    if (!activity.hasEnoughBalance()) {
                        activity.offerLauncher.showWalletDialog(activity, false);
                    }else {
                        activity.offerLauncher.showRechargeDialog(activity, null);
                    }
                } else if (view == dataRow) {
                    if (activity.offerLauncher == null) {
                        activity.offerLauncher = new RechargeController();
                    }
                    // Below the data limit the wallet dialog opens in data mode (true); above it
                    // the data redeem screen opens.
                    if (!activity.isDataAboveLimit()) {
                        activity.offerLauncher.showWalletDialog(activity, true);
                    } else {
                        activity.offerLauncher.openDataRedeem(activity);
                    }
                } else if (view == referralRow) {
                    activity.showFragment(new ReferralFragment(), true);
                } else if (view == subMenuIcon) {
                    showSubMenu(view);
                } else if (view == backIcon) {
                    activity.onBackPressed();
                }
            }
        };

        menuIcon.setOnClickListener(listener);
        walletRow.setOnClickListener(listener);
        dataRow.setOnClickListener(listener);
        referralRow.setOnClickListener(listener);
        // editIcon does not get this listener; its handler comes only from setEditClickListener.
        subMenuIcon.setOnClickListener(listener);
        backIcon.setOnClickListener(listener);

        // The bar starts with the menu icon shown and the back icon hidden.
        backIcon.setVisibility(View.GONE);
    }

    /**
     * Edit mode hides the three balance rows and keeps the sub-menu and edit icons.
     */
    public void showEditMode() {
        walletRow.setVisibility(View.GONE);
        dataRow.setVisibility(View.GONE);
        referralRow.setVisibility(View.GONE);
        editIcon.setVisibility(View.VISIBLE);
        subMenuIcon.setVisibility(View.VISIBLE);
    }

    public void hideActionIcons() {
        walletRow.setVisibility(View.GONE);
        dataRow.setVisibility(View.GONE);
        referralRow.setVisibility(View.GONE);
        subMenuIcon.setVisibility(View.GONE);
        editIcon.setVisibility(View.GONE);
    }

    /**
     * The reverse of edit mode: rows shown, edit icon hidden.
     */
    public void showMainIcons() {
        walletRow.setVisibility(View.VISIBLE);
        dataRow.setVisibility(View.VISIBLE);
        referralRow.setVisibility(View.VISIBLE);
        subMenuIcon.setVisibility(View.VISIBLE);
        editIcon.setVisibility(View.GONE);
    }

    public void setEditClickListener(View.OnClickListener listener) {
        editIcon.setOnClickListener(listener);
    }

    /**
     * The back and menu icons are never both shown; showMenuButton restores the default.
     */
    public void showBackButton() {
        backIcon.setVisibility(View.VISIBLE);
        menuIcon.setVisibility(View.GONE);
    }

    public void showMenuButton() {
        backIcon.setVisibility(View.GONE);
        menuIcon.setVisibility(View.VISIBLE);
    }

    /**
     * A new popup is inflated on each tap, and item clicks go to the activity, whose return value
     * tells whether the click was consumed.
     */
    private void showSubMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.menu_main, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return activity.handleMenuItem(item);
            }
        });

        popupMenu.show();
    }
}

/*
 * Implements several unrelated callbacks in one class: menu presenter and hover listeners, an
 * accessibility swipe-dismiss command, McuMgr response handling and an McuMgr message-length
 * check. Each callback casts target to the type it expects, so an instance only works in the roles
 * that match what it was built with. The McuMgr handlers also switch on kind: 1 hands the result
 * to a waiting thread through a ConditionVariable, 9 decides how to validate from the bootloader
 * mode, and any other kind reports to an ImageManager upload. appendChunk reuses target to hold
 * the expected byte count of the message being assembled.
 */
package mcumgr;

import android.os.ConditionVariable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.ActionMenuViewFields;
import androidx.appcompat.widget.MenuItemHoverListener;
import androidx.core.view.ViewCompatFields;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.fragment.app.MenuHostEntry;

import appcompat.ActionMenuPresenter;
import appcompat.CascadingMenuHoverRunnable;
import appcompat.CascadingMenuInfo;
import appcompat.CascadingMenuPopup;
import appcompat.ToolbarMenuItemClickListener;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.behavior.SwipeDismissFields;

import io.runtime.mcumgr.McuManager;
import io.runtime.mcumgr.McuMgrCallback;
import io.runtime.mcumgr.McuMgrErrorCode;
import io.runtime.mcumgr.McuMgrHeader;
import io.runtime.mcumgr.exception.InsufficientMtuException;
import io.runtime.mcumgr.exception.McuMgrErrorException;
import io.runtime.mcumgr.exception.McuMgrException;
import io.runtime.mcumgr.response.McuMgrResponse;
import io.runtime.mcumgr.response.dflt.McuMgrBootloaderInfoResponse;
import io.runtime.mcumgr.response.img.McuMgrImageUploadResponse;
import io.runtime.mcumgr.task.TaskManager;

import no.nordicsemi.android.ble.data.DataStream;

import org.slf4j.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.WeakHashMap;

import mcuboot.Validate;
import mcuboot.ValidateCallback;

import viewpager.OnPageChangeListener;

public class MultiCallback implements McuMgrCallback<McuMgrResponse>, OnPageChangeListener, MenuPresenter.Callback, MenuItemHoverListener, MenuBuilder.Callback, AccessibilityViewCommand {
    /**
     * Chooses the branch in onResponse() and onError(), and what the one-argument constructor puts
     * in target.
     */
    public final int kind;
    /**
     * Not final: appendChunk() replaces it with an Integer once it has read a header.
     */
    public Object target;

    public MultiCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // When a submenu closes, its root menu is closed too, before the presenter's own callback
        // hears of it.
        if (menu instanceof SubMenuBuilder) {
            ((SubMenuBuilder) menu).getRootMenu().close(false);
        }
        MenuPresenter.Callback callback = ((ActionMenuPresenter) this.target).callback;
        if (callback != null) {
            callback.onCloseMenu(menu, allMenusAreClosing);
        }
    }

    @Override
    public boolean perform(View child, AccessibilityViewCommand.CommandArguments arguments) {
        boolean isRtl;
        boolean toLeft;
        int width;
        SwipeDismissBehavior swipeDismissBehavior = (SwipeDismissBehavior) this.target;
        if (swipeDismissBehavior.canSwipeDismissView(child)) {
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            if (child.getLayoutDirection() == 1) {
                isRtl = true;
            } else {
                isRtl = false;
            }
            int swipeDirection = SwipeDismissFields.swipeDirection(swipeDismissBehavior);
            // The view slides left when direction is 0 in RTL or 1 in LTR; any other pair, other
            // direction values included, slides right. E.g. LTR with direction 0 gives toLeft
            // false and width = +getWidth().
            if ((swipeDirection != 0 || !isRtl) && (swipeDirection != 1 || isRtl)) {
                toLeft = false;
            } else {
                toLeft = true;
            }
            if (toLeft) {
                width = -child.getWidth();
            } else {
                width = child.getWidth();
            }
            // loads the view helper class
            WeakHashMap viewMap = ViewCompatFields.viewPropertyAnimatorMap;
            // Moves the view one full width aside and hides it, then tells the dismiss listener;
            // returning true marks the command handled.
            child.offsetLeftAndRight(width);
            child.setAlpha(0.0f);
            SwipeDismissBehavior.OnDismissListener listener = swipeDismissBehavior.getListener();
            if (listener != null) {
                listener.onDismiss(child);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemHoverEnter(MenuBuilder menu, MenuItem menuItem) {
        CascadingMenuInfo next;
        CascadingMenuPopup popup = (CascadingMenuPopup) this.target;
        // A null token removes every pending hover runnable, not only those for this menu.
        popup.subMenuHoverHandler.removeCallbacksAndMessages(null);
        ArrayList entries = popup.showingMenus;
        int size = entries.size();
        // Linear search of showingMenus for the hovered menu; if that menu is not showing, nothing
        // new is posted.
        int found = -1;
        int index = 0;
        while (true) {
            if (index < size) {
                if (menu == ((CascadingMenuInfo) entries.get(index)).menu) {
                    found = index;
                    break;
                }
                index++;
            } else {
                break;
            }
        }
        if (found == -1) {
            return;
        }
        // next is the menu shown after the found one, or null when it is the last; e.g. found 1 of
        // 2 menus gives null.
        int nextIndex = found + 1;
        if (nextIndex < entries.size()) {
            next = (CascadingMenuInfo) entries.get(nextIndex);
        } else {
            next = null;
        }
        // Posted with menu as its token, so onItemHoverExit() for the same menu cancels it within the 200 ms
        // delay.
        popup.subMenuHoverHandler.postAtTime(new CascadingMenuHoverRunnable(this, next, menuItem, menu), menu, SystemClock.uptimeMillis() + 200);
    }

    @Override
    public void onResponse(McuMgrResponse response) {
        // Kinds 1 and 9 expect ResultCondition and ValidateCallback targets; every other kind
        // treats the response as an image upload reply for an ImageManager.
        switch (this.kind) {
            case 1:
                // The response is stored before open(), so a thread released from the
                // ConditionVariable sees it.
                ResultCondition resultHolder = (ResultCondition) this.target;
                resultHolder.response = response;
                ((ConditionVariable) resultHolder.lock).open();
                return;
            case 9:
                McuMgrBootloaderInfoResponse bootloaderInfo = (McuMgrBootloaderInfoResponse) response;
                Logger logger = Validate.LOG;
                ValidateCallback holder = (ValidateCallback) this.target;
                int mode = bootloaderInfo.mode;
                String modeName;
                switch (mode) {
                    case 0:
                        modeName = "Single App";
                        break;
                    case 1:
                        modeName = "Swap Scratch";
                        break;
                    case 2:
                        modeName = "Overwrite-only";
                        break;
                    case 3:
                        modeName = "Swap Without Scratch";
                        break;
                    case 4:
                        modeName = "Direct XIP Without Revert";
                        break;
                    case 5:
                        modeName = "Direct XIP With Revert";
                        break;
                    case 6:
                        modeName = "RAM Loader";
                        break;
                    case 7:
                        modeName = "Firmware Loader";
                        break;
                    // Unknown mode values are logged by number, e.g. 9 gives Unknown (9).
                    default:
                        modeName = "Unknown (" + mode + ")";
                        break;
                }
                logger.info(modeName, bootloaderInfo.noDowngrade);
                Validate task = holder.task;
                TaskManager performer = holder.performer;
                // Traced flags: mode 4 gives true, false, false; 5 gives true, true, false; 7
                // gives true, false, true; any other mode gives false, true, false.
                int bootMode = bootloaderInfo.mode;
                Validate.validate(task, performer, bootMode == 4 || bootMode == 5 || bootMode == 7,
                        bootMode != 4 && bootMode != 7, bootMode == 7);
                return;
            default:
                McuMgrResponse errorResponse = (McuMgrImageUploadResponse) response;
                ImageManager uploader = (ImageManager) this.target;
                // A non-zero rc is logged and the upload ends through failUpload().
                int rc = errorResponse.rc;
                if (rc == 0) {
                    throw null;
                }
                ImageManager.LOG.error("Upload failed: {}", rc);
                new McuMgrErrorException(McuMgrErrorCode.valueOf(errorResponse.rc));
                ImageManager.failUpload(uploader);
                return;
        }
    }

    @Override
    public void onError(McuMgrException exception) {
        switch (this.kind) {
            case 1:
                // The error goes into the same holder a response would, and open() releases the
                // waiting thread in either case.
                ResultCondition resultHolder = (ResultCondition) this.target;
                resultHolder.error = exception;
                ((ConditionVariable) resultHolder.lock).open();
                return;
            case 9:
                ValidateCallback holder = (ValidateCallback) this.target;
                // These are the same flags onResponse() passes for a mode other than 4, 5 or 7, so
                // a failed bootloader query validates as such a mode would.
                Validate.validate(holder.task, holder.performer, false, true, false);
                return;
            default:
                if (exception instanceof InsufficientMtuException) {
                    InsufficientMtuException errorException = (InsufficientMtuException) exception;
                    // The retry uses a size below the one the device refused: if that size equals
                    // the current MTU it is lowered by one, e.g. 498 becomes 497.
                    int requested = errorException.getMtu();
                    McuManager uploader = (ImageManager) this.target;
                    int current = uploader.getMtu();
                    if (current == requested) {
                        requested--;
                    }
                    // When setUploadMtu() accepts the value, the method returns without failing
                    // the upload; any other error, or a refused MTU, reaches failUpload().
                    if (uploader.setUploadMtu(requested)) {
                        synchronized ((ImageManager) this.target) {
                            ImageManager.LOG.error("Could not restart upload: image data or callback is null!");
                        }
                        return;
                    }
                }
                ImageManager.failUpload((ImageManager) this.target);
                return;
        }
    }

    @Override
    public void onItemHoverExit(MenuBuilder menu, MenuItem menuItem) {
        ((CascadingMenuPopup) this.target).subMenuHoverHandler.removeCallbacksAndMessages(menu);
    }

    @Override
    public boolean onOpenSubMenu(MenuBuilder subMenu) {
        ActionMenuPresenter presenter = (ActionMenuPresenter) this.target;
        // The presenter's own root menu is not reported as a submenu opening.
        if (subMenu == presenter.menu) {
            return false;
        }
        // the submenu must have an item
        ((SubMenuBuilder) subMenu).getItem().getClass();
        // Without a callback, the open is reported as not handled.
        MenuPresenter.Callback callback = presenter.callback;
        return callback != null && callback.onOpenSubMenu(subMenu);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem menuItem) {
        // With no click listener set on the ActionMenuView, the selection is reported as not
        // handled.
        ActionMenuView.OnMenuItemClickListener listener = ActionMenuViewFields.onMenuItemClickListener((ActionMenuView) this.target);
        if (listener != null) {
            ToolbarMenuItemClickListener toolbarListener = (ToolbarMenuItemClickListener) listener;
            // The copy-on-write list is iterated over a snapshot. The first entry whose onMenuItemSelected()
            // returns true ends the loop with true.
            for (MenuHostEntry entry : toolbarListener.toolbar.menuHostHelper.menuProviders) {
                if (entry.provider.onMenuItemSelected()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        // Forwarded only when the ActionMenuView has a menu callback set.
        MenuBuilder.Callback listener = ActionMenuViewFields.menuBuilderCallback((ActionMenuView) this.target);
        if (listener != null) {
            listener.onMenuModeChange(menu);
        }
    }

    public MultiCallback(int kind) {
        this.kind = kind;
        // Kind 8 gets a list with initial capacity 4, and kind 10 an access-ordered LinkedHashMap
        // whose iteration runs from least to most recently used; other kinds leave target null.
        switch (kind) {
            case 8:
                this.target = new ArrayList(4);
                return;
            case 10:
                this.target = new LinkedHashMap(0, 0.75f, true);
                return;
            default:
                return;
        }
    }

    /**
     * Collects an McuMgr message chunk by chunk into buffer and returns true once it is complete.
     * The chunk at position 0 must start with the 8-byte header, whose length field sets the
     * expected total in target; later positions rely on that Integer already being there. True
     * also comes back early when the first chunk is null, shorter than 8 bytes or declares more
     * than 2500 payload bytes.
     */
    public boolean appendChunk(DataStream buffer, byte[] chunk, int position) {
        if (chunk != null) {
            int length = chunk.length;
            if (chunk.length >= 0) {
                buffer.write(chunk, 0, Math.min(chunk.length, length));
            }
        }
        if (position == 0) {
            if (chunk == null) {
                return true;
            }
            try {
                if (chunk.length < 8) {
                    throw new IOException("Invalid McuMgrHeader");
                }
                int payloadLength = McuMgrHeader.fromBytes(chunk).getLen();
                if (payloadLength > 2500) {
                    throw new IOException("Invalid McuMgrHeader");
                }
                // expected total size: 8-byte header plus payload
                this.target = Integer.valueOf(payloadLength + 8);
            } catch (IOException e) {
                return true;
            }
        }
        // Only an exact match completes: with 100 payload bytes the target is 108, so 108 buffered
        // bytes return true and 107 return false.
        if (buffer.size() == ((Integer) this.target).intValue()) {
            return true;
        }
        return false;
    }

    /**
     * The page-change callbacks do nothing.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
    }
}

/*
 * Base for a tab that shows one ViewItem in a container and keeps earlier items on a stack for
 * back navigation; subclasses implement show.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.activity.tab;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelsanex.pay.mobile.iapppaysecservice.activity.bean.ViewItem;

import java.util.Stack;

public abstract class TabController {
    public Activity activity;

    public ViewGroup container;
    public ViewItem currentView;

    public Stack<ViewItem> backStack = new Stack<>();

    public abstract void show();

    public Activity getActivity() {
        return activity;
    }

    public TabController(Activity act, ViewGroup rootView) {
        this.activity = act;
        container = rootView;
    }

    public boolean popPrevious() {
        // Returns false and changes nothing when there is no earlier view.
        if (backStack.isEmpty())
            return false;
        currentView = backStack.pop();
        show();
        return true;
    }

    public void clearToRoot() {
        // Leaves currentView as the first item pushed, the root.
        while (!backStack.isEmpty()) {
            currentView = backStack.pop();
        }
        show();
    }

    public void back() {
        // Needs a non-empty backStack; Stack.pop throws EmptyStackException otherwise.
        currentView = backStack.pop();
        show();
    }
}

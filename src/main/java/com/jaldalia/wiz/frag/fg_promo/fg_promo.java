package com.jaldalia.wiz.frag.fg_promo;

import res.IdRes;
import res.LayoutRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.promo.PromoListController;

import app.translate2.ListenerRegistry;
import util.ThemeColors;

import config.AdVisibility;

/**
 * Promo list fragment. It sends the ad-visibility event as GONE when its view is created and as
 * VISIBLE from U0.
 */
public class fg_promo extends Fragment {

    public PromoListController adapter;
    ListView listView;
    TextView titleView;
    TextView buttonView;
    private View rootView;

    boolean needsRefresh = true;

    @Override
    public View Q0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.Q0(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutRes.promoFragment, container, false);
        listView = rootView.findViewById(IdRes.promoList);
        titleView = rootView.findViewById(IdRes.promoTitle);
        buttonView = rootView.findViewById(IdRes.promoButton);

        needsRefresh = true;
        adapter = new PromoListController();
        adapter.init(this, listView);

        bindViews();
        styleButton();

        // This must stay paired with the VISIBLE event in U0, or ads stay hidden after the promo
        // screen closes.
        ListenerRegistry.sendEvent(AdVisibility.ad_visi__set, View.GONE);
        return rootView;
    }

    public void bindViews() {

    }

    /**
     * Colours are read once, at view creation. A later theme change shows only after the view is
     * created again.
     */
    public void styleButton() {
        buttonView.setBackground(ThemeColors.createBgGradient());
        buttonView.setTextColor(ThemeColors.textColor);
    }

    @Override
    public void T0() {
        // Drops the list and controller references before the superclass call. Q0 rebuilds both on
        // the next view creation.
        listView = null;
        adapter = null;
        super.T0();
    }

    @Override
    public void U0() {
        super.U0();
        ListenerRegistry.sendEvent(AdVisibility.ad_visi__set, View.VISIBLE);
    }
}

package com.jaldalia.wiz.frag.fg_promo;

import res.IdRes;

import app.res.resources.LayoutRes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.promo.PromoListController;

import app.translate2.ListenerRegistry;
import app.translate2.ThemeColors;

import config.AdVisibility;

/**
 * Promo list fragment. It sends the ad-visibility event as GONE when its view is created and as
 * VISIBLE from onDetach.
 */
public class fg_promo extends Fragment {

    public PromoListController adapter;
    ListView listView;
    TextView titleView;
    TextView buttonView;
    private View rootView;

    boolean needsRefresh = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(LayoutRes.promoFragment, container, false);
        listView = rootView.findViewById(IdRes.promoList);
        titleView = rootView.findViewById(IdRes.promoTitle);
        buttonView = rootView.findViewById(IdRes.promoButton);

        needsRefresh = true;
        adapter = new PromoListController();
        adapter.init(this, listView);

        bindViews();
        styleButton();

        // This must stay paired with the VISIBLE event in onDetach, or ads stay hidden after the promo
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
    public void onDestroyView() {
        // Drops the list and controller references before the superclass call. onCreateView rebuilds both on
        // the next view creation.
        listView = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ListenerRegistry.sendEvent(AdVisibility.ad_visi__set, View.VISIBLE);
    }
}

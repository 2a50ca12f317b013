/*
 * Names the view slots of RuntimeGameViewManager. Each constant's ordinal is its array index, so
 * reordering or inserting constants changes the slot that every caller reaches.
 */
package com.galsanix.vividruntime.launcher;

/**
 * ランタイムのViewタイプ
 *
 */
public enum ViewType {
    VIEW_TYPE_INIT_VIEW, 
    VIEW_TYPE_GAME_LAYOUT_VIEW,
    VIEW_TYPE_GAME_SURFACE_VIEW,
    VIEW_TYPE_GAME_LOGO_VIEW,
    VIEW_TYPE_GAME_PROGRESS_VIEW,
    VIEW_TYPE_GAME_COVER_VIEW,
    VIEW_TYPE_GAME_BG_VIEW,
    VIEW_TYPE_ADD_AVATAR_VIEW,
    VIEW_TYPE_ADD_JACKET_VIEW,
    VIEW_TYPE_ADD_ADWALL_VIEW,
    VIEW_TYPE_ADD_ADSENSE,
    VIEW_TYPE_ADD_ADMOB,
    VIEW_TYPE_ADD_RESCHK_VIEW,
}

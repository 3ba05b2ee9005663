/*
 * Home page content in three lists: entry points, list blocks and banner articles, each set and
 * read as a whole through its accessors. The fields have package access, so other classes in this
 * package can also reach them directly.
 */
package com.dralerex.app.model;

import java.util.List;

public class IndexView {

    List<Enter> enterViewList;
    List<ListBlock> blockViewList;
    List<BannerArticle> bannerViewList;

    public List<Enter> getEnterViewList() {
        return enterViewList;
    }

    public void setEnterViewList(List<Enter> enterViewList) {
        this.enterViewList = enterViewList;
    }

    public List<ListBlock> getBlockViewList() {
        return blockViewList;
    }

    public void setBlockViewList(List<ListBlock> blockViewList) {
        this.blockViewList = blockViewList;
    }

    public List<BannerArticle> getBannerViewList() {
        return bannerViewList;
    }

    public void setBannerViewList(List<BannerArticle> bannerViewList) {
        this.bannerViewList = bannerViewList;
    }
}

/*
 * Builds the three filter drop-downs (category, area or distance, and sort order) as Menus
 * objects. In each Menus, mMenu1 is the first-level list and mMenu2 maps a first-level position to
 * the second-level list shown under it. The Context overloads fill the category and area menus
 * from the site data held by the application object. The no-argument overloads use fixed entries
 * instead. Both initMenu variants append the menus in the same order (category, then distance,
 * then sort), so callers can find each one by its position in the result list.
 */
package com.mall.szhfree.business;

import android.content.Context;
import android.text.TextUtils;

import com.mall.szhfree.AppContext;
import com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity.DataEntity.DataCateEntity;
import com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity.DataEntity.DataCateEntity.DataCateChildEntity;
import com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity.DataEntity.DataDistanceEntity;
import com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity.DataEntity.DataZoneEntity;
import com.mall.szhfree.refactor.entity.SZHAppIndexSiteDataEntity.DataEntity.DataZoneEntity.DataZoneChildEntity;
import com.mall.szhfree.util.BaiduUtility;
import com.mall.szhfree.view.DropMenusView.Menu;
import com.mall.szhfree.view.DropMenusView.Menus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuCondition {
    /**
     * Appends to the caller's list without clearing it, so calling this twice on the same list
     * leaves six menus instead of three.
     */
    public static void initMenu(List<Menus> result) {
        result.add(getCategoryMenu());
        result.add(getDistanceMenu());
        result.add(getSortMenu());
    }
    
    /**
     * Appends the same three menus in the same order, but the first two come from downloaded site
     * data. Only the sort menu is the same fixed one both variants use.
     */
    public static void initMenu(Context mContext, List<Menus> result) {
        result.add(getCategoryMenu(mContext));
        result.add(getDistanceMenu(mContext));
        result.add(getSortMenu());
    }
    
    /**
     * First-level position 0 is always the "all categories" entry with an empty id and an empty
     * child list. Each site category then follows in data order. If the application object or its
     * siteDataEntity is null, the menu holds only that entry. Example: two categories give mMenu1
     * three entries and mMenu2 keys 0, 1 and 2.
     */
    public static Menus getCategoryMenu(Context mContext) {
        Menus mMenus = new Menus();
        mMenus.mMenu1.add(new Menu("", "全部分类"));
        HashMap<Integer, List<Menu>> menuMap = new HashMap<Integer, List<Menu>>();
        // Tracks the mMenu1 position of the category being added, so each mMenu2 key points at the
        // matching first-level entry.
        Integer menuIndex = 0;
        ArrayList<Menu> Level0Menus = new ArrayList<Menu>();// 全部分类
        menuMap.put(menuIndex, Level0Menus);
        AppContext app = (AppContext) mContext.getApplicationContext();
        if (null != app && null != app.siteDataEntity) {
            ArrayList<DataCateEntity> cate = app.siteDataEntity.data.cate;
            for (int index = 0; index < cate.size(); index++) {
                DataCateEntity entity = cate.get(index);
                String categoryId = entity.cid;
                String categoryName = entity.name;
                mMenus.mMenu1.add(new Menu(categoryId, categoryName));
                // Incremented before the put because key 0 already belongs to the "all categories"
                // entry, so the first category lands on key 1.
                menuIndex++;
                ArrayList<DataCateChildEntity> childs  = entity.child;
                ArrayList<Menu> menus = new ArrayList<Menu>();
                // Every child list starts with an entry that reuses the parent's cid. Picking it
                // filters by the whole category. Children from the data follow it in their given
                // order.
                menus.add(new Menu(categoryId, "全部" + categoryName));
                if (null != childs && childs.size() > 0) {
                    for (DataCateChildEntity child : childs) {
                        String childId = child.cid;
                        String childName = child.name;
                        menus.add(new Menu(childId, childName));
                    }
                }
                menuMap.put(menuIndex, menus);
            }
        }
        // The local map is built first and then copied in one call. A category with no children
        // still gets a one-entry list here.
        mMenus.mMenu2.putAll(menuMap);
        return mMenus;
    }
    
    /**
     * Fixed version of the category menu. The keys 0 to 4 are put in by hand and must match the
     * five mMenu1 positions above. Adding a first-level entry therefore also needs a new key here.
     * Key 0 ("all") and key 4 ("more", id "-1") get empty child lists.
     */
    public static Menus getCategoryMenu() {
        Menus mMenus = new Menus();
        mMenus.mMenu1.add(new Menu("", "全部分类"));
        mMenus.mMenu1.add(new Menu("11", "美食"));
        mMenus.mMenu1.add(new Menu("1", "休闲娱乐"));
        mMenus.mMenu1.add(new Menu("2", "生活服务"));
        mMenus.mMenu1.add(new Menu("-1", "更多"));
        HashMap<Integer, List<Menu>> menuMap = new HashMap<Integer, List<Menu>>();
        ArrayList<Menu> Level0Menus = new ArrayList<Menu>();// 全部分类
        menuMap.put(0, Level0Menus);
        ArrayList<Menu> Level1Menus = new ArrayList<Menu>();// 美食
        // The first child reuses the parent id "11", the same pattern the data-driven overload
        // follows with "全部" plus the name.
        Level1Menus.add(new Menu("11", "全部美食"));
        Level1Menus.add(new Menu("12", "地方菜"));
        Level1Menus.add(new Menu("13", "火锅"));
        Level1Menus.add(new Menu("14", "海鲜"));
        Level1Menus.add(new Menu("15", "小吃快餐"));
        Level1Menus.add(new Menu("16", "日本料理"));
        Level1Menus.add(new Menu("17", "韩国料理"));
        Level1Menus.add(new Menu("18", "西餐"));
        Level1Menus.add(new Menu("19", "自助餐"));
        Level1Menus.add(new Menu("20", "西点咖啡馆"));
        Level1Menus.add(new Menu("21", "其它中餐"));
        menuMap.put(1, Level1Menus);
        ArrayList<Menu> Level2Menus = new ArrayList<Menu>();// 休闲娱乐
        Level2Menus.add(new Menu("1", "全部休闲娱乐"));
        Level2Menus.add(new Menu("22", "电影院"));
        Level2Menus.add(new Menu("23", "KTV"));
        Level2Menus.add(new Menu("24", "洗浴汗蒸"));
        Level2Menus.add(new Menu("25", "足疗按摩"));
        Level2Menus.add(new Menu("27", "其它娱乐"));
        Level2Menus.add(new Menu("32", "运动健身"));
        Level2Menus.add(new Menu("33", "亲子游玩"));
        Level2Menus.add(new Menu("34", "密室逃脱"));
        Level2Menus.add(new Menu("35", "演出/赛事/展览"));
        Level2Menus.add(new Menu("36", "桌游/电玩"));
        Level2Menus.add(new Menu("37", "酒吧"));
        menuMap.put(2, Level2Menus);
        ArrayList<Menu> Level3Menus = new ArrayList<Menu>();// 生活服务
        Level3Menus.add(new Menu("2", "全部生活服务"));
        Level3Menus.add(new Menu("28", "酒店"));
        Level3Menus.add(new Menu("29", "摄影写真"));
        Level3Menus.add(new Menu("30", "教育培训"));
        Level3Menus.add(new Menu("31", "其它"));
        Level3Menus.add(new Menu("38", "配镜"));
        Level3Menus.add(new Menu("39", "汽车服务"));
        Level3Menus.add(new Menu("40", "体检保健"));
        Level3Menus.add(new Menu("41", "鲜花婚庆"));
        Level3Menus.add(new Menu("42", "母婴亲子"));
        Level3Menus.add(new Menu("43", "美发"));
        Level3Menus.add(new Menu("44", "美甲"));
        Level3Menus.add(new Menu("45", "美容SPA"));
        Level3Menus.add(new Menu("46", "瑜伽/舞蹈"));
        menuMap.put(3, Level3Menus);
        ArrayList<Menu> Level4Menus = new ArrayList<Menu>();// 更多
        menuMap.put(4, Level4Menus);
        mMenus.mMenu2.putAll(menuMap);
        return mMenus;
    }

    /**
     * First-level layout: the "all areas" entry at position 0, then distance entries (only when
     * IsMyTown is true), then zones. Distance entries get empty child lists, so they behave as
     * one-level choices. Zones get a list that starts with an "all" entry for the zone.
     */
    public static Menus getDistanceMenu(Context mContext) {
        int menuMapKeyIndex = 0;
        HashMap<Integer, List<Menu>> menuMap = new HashMap<Integer, List<Menu>>();
        Menus mMenus2 = new Menus();
        mMenus2.mMenu1.add(new Menu("", "全部商圈"));
        menuMap.put(menuMapKeyIndex, new ArrayList<Menu>());
        AppContext app = (AppContext) mContext.getApplicationContext();
        if (null != app && null != app.siteDataEntity) {
            // The same test as the list's filter, which reads indexes 0 to 4 as distances in town.
            boolean ismytown = BaiduUtility.IsMyTown();
            if (ismytown) {
                DataDistanceEntity dis = app.siteDataEntity.data.dis;
                if (null != dis) {
                    if (!TextUtils.isEmpty(dis.ut) && null != dis.id && dis.id.size() > 0) {
                        String ut = dis.ut;
                        for (String distance : dis.id) {
                            String id = distance;
                            // The label is the distance id with the unit string from the data
                            // appended. For example, id "500" becomes "500" followed by ut.
                            mMenus2.mMenu1.add(new Menu(id, id + ut));
                            menuMapKeyIndex++;
                            // The key is bumped before the put, so n distances take keys 1 to n,
                            // matching their mMenu1 positions right after the "all areas" entry.
                            menuMap.put(menuMapKeyIndex, new ArrayList<Menu>());// 按距离
                        }
                    }
                }
            }
            menuMapKeyIndex++;
            ArrayList<DataZoneEntity> zones = app.siteDataEntity.data.zone;
            if (null != zones && zones.size() > 0) {
                for (DataZoneEntity zone : zones) {
                    String zid = zone.zid;
                    String name = zone.name;
                    Menu zoneMenu = new Menu(zid, name + "");
                    mMenus2.mMenu1.add(zoneMenu);
                    // The key is the zone's position as indexOf reports it, which already counts
                    // any distance entries in front of it. For example, with four distances the
                    // first zone sits at position 5.
                    int menuIndex = mMenus2.mMenu1.indexOf(zoneMenu);
                    ArrayList<Menu> menusforchild = new ArrayList<Menu>();
                    ArrayList<DataZoneChildEntity> zoneChilds = zone.child;
                    // This lead entry carries the parent zid, so choosing it filters by the whole
                    // zone. Sub-zones from the data follow it.
                    menusforchild.add(new Menu(zid, "全部" + name));
                    if (null != zoneChilds && zoneChilds.size() > 0) {
                        for (DataZoneChildEntity zc : zoneChilds) {
                            String childzid = zc.zid;
                            String childname = zc.name;
                            menusforchild.add(new Menu(childzid, childname));
                        }
                    }
                    menuMap.put(menuIndex, menusforchild);
                }
            }
            // The copy happens only inside the null check. When the application object or its
            // siteDataEntity is null, mMenu2 stays without even key 0, unlike the category menu,
            // which always gets key 0.
            mMenus2.mMenu2.putAll(menuMap);
        }
        return mMenus2;
    }
    /**
     * Fixed version of the area menu. It fills only mMenu1, so no entry here has a second-level
     * list. The header label checks only for "sz", so every other city code gets the second label.
     * Zone entries, however, are added only for "sz" and "ts". Any other code gets just the header
     * and, when in town, the distances.
     */
    public static Menus getDistanceMenu() {
        Menus mMenus2 = new Menus();
        if ("sz".equals(AppContext.mCurrCity.code)) {
            mMenus2.mMenu1.add(new Menu("", "宿州全部商圈"));
        } else {
            mMenus2.mMenu1.add(new Menu("", "唐山全部商圈"));
        }
        // Uses the same in-town test as the Context overload, so the four distances take positions
        // 1 to 4 right after the header. When the test is false, zones start at position 1
        // instead.
        if (BaiduUtility.IsMyTown()) {
            mMenus2.mMenu1.add(new Menu("500", "500米"));
            mMenus2.mMenu1.add(new Menu("1000", "1000米"));
            mMenus2.mMenu1.add(new Menu("2000", "2000米"));
            mMenus2.mMenu1.add(new Menu("5000", "5000米"));
        }
        if ("sz".equals(AppContext.mCurrCity.code)) {
            mMenus2.mMenu1.add(new Menu("1", "汴河路"));
            mMenus2.mMenu1.add(new Menu("2", "小隅口"));
            mMenus2.mMenu1.add(new Menu("3", "东昌路"));
            mMenus2.mMenu1.add(new Menu("4", "两淮"));
            mMenus2.mMenu1.add(new Menu("5", "火车站"));
            mMenus2.mMenu1.add(new Menu("6", "淮海路"));
            mMenus2.mMenu1.add(new Menu("7", "胜利路"));
            mMenus2.mMenu1.add(new Menu("8", "西昌南路"));
            mMenus2.mMenu1.add(new Menu("9", "汴河西路"));
            mMenus2.mMenu1.add(new Menu("10", "老槐树"));
            mMenus2.mMenu1.add(new Menu("11", "大学城东区"));
            mMenus2.mMenu1.add(new Menu("12", "北苑小区"));
            mMenus2.mMenu1.add(new Menu("13", "城隍庙"));
            mMenus2.mMenu1.add(new Menu("14", "大润发"));
            mMenus2.mMenu1.add(new Menu("15", "大隅口"));
            mMenus2.mMenu1.add(new Menu("17", "国贸"));
            mMenus2.mMenu1.add(new Menu("18", "光彩城"));
            mMenus2.mMenu1.add(new Menu("19", "华夏商场"));
            mMenus2.mMenu1.add(new Menu("20", "浍水路"));
            mMenus2.mMenu1.add(new Menu("21", "华夏世贸"));
            mMenus2.mMenu1.add(new Menu("22", "淮河中路"));
            mMenus2.mMenu1.add(new Menu("23", "家乐福"));
            mMenus2.mMenu1.add(new Menu("24", "九中"));
            mMenus2.mMenu1.add(new Menu("25", "酱品厂"));
            mMenus2.mMenu1.add(new Menu("26", "矿建医院"));
            mMenus2.mMenu1.add(new Menu("27", "乐天玛特"));
            mMenus2.mMenu1.add(new Menu("28", "南方国际花园"));
            mMenus2.mMenu1.add(new Menu("29", "三中"));
            mMenus2.mMenu1.add(new Menu("30", "宿州学院"));
            mMenus2.mMenu1.add(new Menu("31", "市府巷"));
            mMenus2.mMenu1.add(new Menu("32", "新汽车站"));
            mMenus2.mMenu1.add(new Menu("33", "西门口"));
            mMenus2.mMenu1.add(new Menu("34", "雪峰公园"));
            mMenus2.mMenu1.add(new Menu("35", "新二中"));
            mMenus2.mMenu1.add(new Menu("36", "雪枫小学"));
            mMenus2.mMenu1.add(new Menu("37", "裕城街"));
            mMenus2.mMenu1.add(new Menu("38", "银河绿苑北区"));
            mMenus2.mMenu1.add(new Menu("39", "一小"));
            mMenus2.mMenu1.add(new Menu("40", "其他"));
        } else if ("ts".equals(AppContext.mCurrCity.code)) {
            mMenus2.mMenu1.add(new Menu("50", "万达"));
            mMenus2.mMenu1.add(new Menu("51", "远洋城"));
            mMenus2.mMenu1.add(new Menu("52", "银泰百货"));
            mMenus2.mMenu1.add(new Menu("53", "龙泽路"));
            mMenus2.mMenu1.add(new Menu("54", "新街"));
            mMenus2.mMenu1.add(new Menu("55", "鹭港"));
            mMenus2.mMenu1.add(new Menu("56", "八方"));
            mMenus2.mMenu1.add(new Menu("57", "长宁道"));
            mMenus2.mMenu1.add(new Menu("58", "百货大楼"));
            mMenus2.mMenu1.add(new Menu("59", "丰润新区"));
            mMenus2.mMenu1.add(new Menu("60", "福乐园"));
            mMenus2.mMenu1.add(new Menu("61", "南湖美食广场"));
            mMenus2.mMenu1.add(new Menu("62", "唐人街"));
            mMenus2.mMenu1.add(new Menu("63", "凤城国际"));
            mMenus2.mMenu1.add(new Menu("64", "大里北路"));
            mMenus2.mMenu1.add(new Menu("65", "友谊北路"));
            mMenus2.mMenu1.add(new Menu("66", "兴源道"));
            mMenus2.mMenu1.add(new Menu("67", "北新道"));
            mMenus2.mMenu1.add(new Menu("68", "火炬路"));
            mMenus2.mMenu1.add(new Menu("69", "煤医道"));
            mMenus2.mMenu1.add(new Menu("70", "新华道"));
            mMenus2.mMenu1.add(new Menu("71", "荷花坑"));
            mMenus2.mMenu1.add(new Menu("72", "丰南区"));
            mMenus2.mMenu1.add(new Menu("73", "开平区"));
            mMenus2.mMenu1.add(new Menu("74", "古冶区"));
            mMenus2.mMenu1.add(new Menu("75", "其他区县"));
            mMenus2.mMenu1.add(new Menu("76", "尚座"));
            mMenus2.mMenu1.add(new Menu("77", "火车站"));
            mMenus2.mMenu1.add(new Menu("78", "高新区"));
            mMenus2.mMenu1.add(new Menu("79", "大润发"));
        }
        return mMenus2;
    }

    /**
     * Four single-level entries with ids "1" to "4" and no mMenu2 entries. Both initMenu variants
     * put this menu last, at result position 2.
     */
    public static Menus getSortMenu() {
        Menus mMenus3 = new Menus();
        mMenus3.mMenu1.add(new Menu("1", "默认排序"));
        mMenus3.mMenu1.add(new Menu("2", "人气"));
        mMenus3.mMenu1.add(new Menu("3", "距离最近"));
        mMenus3.mMenu1.add(new Menu("4", "评分"));
        return mMenus3;
    }

}

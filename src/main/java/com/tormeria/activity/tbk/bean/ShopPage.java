/*
 * Describes a shop page as a title plus a list of Channel tabs, and builds one fixed sample layout
 * in getSimpleShopPage. That factory adds three channels but fills only the first, giving it a led
 * text, three banner Btns and eight ModuleInfo entries, each with its own Btn list. Modules are
 * appended to the first channel's modules list in order, and later steps reach them by index.
 * Inserting or removing a module therefore shifts every later get(n).
 */
package com.tormeria.activity.tbk.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ShopPage implements Serializable {

    /**
     * A fixed serial version UID keeps older serialized forms readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1779375088489974500L;

    /**
     * Public field with a default value, so it can be read directly or through getTitle; setTitle
     * overwrites it.
     */
    public String title="商城";
    /**
     * Null until setList is called; getSimpleShopPage sets it before adding channels.
     */
    private List<Channel> list;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Channel> getList() {
        return list;
    }

    public void setList(List<Channel> list) {
        this.list = list;
    }

    /**
     * Builds a new instance on each call, so callers can change the result without affecting later
     * calls.
     */
    public static ShopPage getSimpleShopPage() {
        ShopPage shopPage = new ShopPage();
        // The list must exist before the getList().add calls below, otherwise they would throw
        // NullPointerException.
        shopPage.setList(new ArrayList<Channel>());

        // Becomes index 0, the only channel that gets led, banners and modules, so every later
        // get(0) refers to it.
        shopPage.getList().add(new Channel("首页",new ArrayList<>()));
        // The channels at index 1 and 2 use other Channel constructors and get no banners or
        // modules here.
        shopPage.getList().add(new Channel("夏装"));
        shopPage.getList().add(new Channel("网页","https://s.click.taobao.com/KdLfAUw"));
        shopPage.getList().get(0).setLed("淘宝，天猫，京东，拼多多。收录各大平台内部优惠卷。");

        // The list is assigned first, so the local alias on the next line writes into the
        // channel's own banners list.
        shopPage.getList().get(0).setBanners(new ArrayList<Btn>());
        List<Btn> banners=shopPage.getList().get(0).getBanners();
        banners.add(new Btn("main","女装", "http://puui.qpic.cn/vcover_hz_pic/0/gwmjlphvhf0mol6t1472484807.jpg/0.jpg","main",""));
        banners.add(new Btn("page","家居", "http://puui.qpic.cn/vcover_hz_pic/0/5y95zy4idzqf6hc1507519379/0.jpg","page",""));
        // The only banner whose fourth argument is "url" and whose fifth is non-empty.
        banners.add(new Btn("main","拉新奖励", "http://gw.alicdn.com/tfs/TB1.jWLheOSBuNjy0FdXXbDnVXa-610-360.png","url","https://s.click.taobao.com/KdLfAUw"));

        /**商品分类 begin**/
        shopPage.getList().get(0).modules.add(new ModuleInfo("1","分类","grid",new ArrayList<Btn>()));
        // Index 0 is the grid module added just above. Ten Btns follow, each with a null fifth
        // argument and "page" as the fourth, except the last, which uses "url" with a link.
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_1","女装","http://assets.example/app/6.png","page",null));
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_9","男装","http://assets.example/app/11.png","page",null));
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_8","数码家电","http://assets.example/app/12.png","page",null));
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_6","食品","http://assets.example/app/13.png","page",null));
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_4","家居家装","http://assets.example/app/10.png","page",null));
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_5","鞋帽配饰","http://assets.example/app/8.png","page",null));
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_3","美妆","http://assets.example/app/7.png","page",null));
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_10","内衣","http://assets.example/app/15.png","page",null));
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_7","文体车品","http://assets.example/app/14.png","page",null));
        shopPage.getList().get(0).modules.get(0).getBtns().add(new Btn("tbk_cate_2","母婴","http://assets.example/app/9.png","url","http://www.taobao.com"));
        /**商品分类 end**/

        /**热卖新品 begin**/
        shopPage.getList().get(0).modules.add(new ModuleInfo("tbk_hat","热卖新品","list_horizontal",new ArrayList<Btn>()));
        /**热卖新品 end**/

        shopPage.getList().get(0).modules.add(new ModuleInfo("3","","s2",new ArrayList<Btn>()));
        // Index 2 is the s2 module, because the tbk_hat module took index 1 and received no Btns.
        shopPage.getList().get(0).modules.get(2).getBtns().add(new Btn("main1","","http://assets.example/app/main1.png","page",""));
        shopPage.getList().get(0).modules.get(2).getBtns().add(new Btn("main3","","http://assets.example/app/main3.png","page",""));

        shopPage.getList().get(0).modules.add(new ModuleInfo("3","","s3",new ArrayList<Btn>()));
        // Index 3 is s3; its Btns use "page1" as the fourth argument, unlike the "page" used in
        // the grid.
        shopPage.getList().get(0).modules.get(3).getBtns().add(new Btn("main5","","http://assets.example/app/main5.png","page1",""));
        shopPage.getList().get(0).modules.get(3).getBtns().add(new Btn("main6","","http://assets.example/app/main6.png","page1",""));
        shopPage.getList().get(0).modules.get(3).getBtns().add(new Btn("main7","","http://assets.example/app/main7.png","page1",""));

        shopPage.getList().get(0).modules.add(new ModuleInfo("3","","s21",new ArrayList<Btn>()));
        // Index 4 is s21. It reuses the ids main5 and main6 from index 3 with other images, so ids
        // are not unique across modules.
        shopPage.getList().get(0).modules.get(4).getBtns().add(new Btn("main5","","http://assets.example/app/main8.png","page1",""));
        shopPage.getList().get(0).modules.get(4).getBtns().add(new Btn("main6","","http://assets.example/app/main9.png","page1",""));

        shopPage.getList().get(0).modules.add(new ModuleInfo("3","","s12",new ArrayList<Btn>()));
        // Index 5 is s12, holding the same two images as s21 in reverse order.
        shopPage.getList().get(0).modules.get(5).getBtns().add(new Btn("main9","","http://assets.example/app/main9.png","page1",""));
        shopPage.getList().get(0).modules.get(5).getBtns().add(new Btn("main8","","http://assets.example/app/main8.png","page1",""));

        shopPage.getList().get(0).modules.add(new ModuleInfo("3","","s1",new ArrayList<Btn>()));
        // Index 6 is s1 with a single Btn; the tbk_recommend module added next becomes index 7.
        shopPage.getList().get(0).modules.get(6).getBtns().add(new Btn("main10","","http://assets.example/app/banner.png","page1",""));

        /**推荐列表页 begin**/
        shopPage.getList().get(0).modules.add(new ModuleInfo("tbk_recommend","热卖新品","list_grid",new ArrayList<Btn>()));
        /**推荐列表页 end**/
        return  shopPage;
    }
}

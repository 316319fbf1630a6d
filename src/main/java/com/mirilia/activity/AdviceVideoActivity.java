/*
 * Shows a paged, pull-to-refresh list of video items with a banner header, a search box and three
 * drop-down filters for area, category and sort order. Each search, filter choice, refresh and
 * load-more first writes its choice into shared fields (proId, cityId, areaId, attr, avalue, sort,
 * pageNumber). It then calls initData, which posts the whole filter set as one query.
 * progressMessage handles the results by the same Config codes that the requests pass, filling the
 * list, the banner, or the area and category menus. initView must create the adapter and all three
 * popups before any header click or reply reaches them, since those paths use these objects
 * directly.
 */
package com.mirilia.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.pullrefresh.view.PullToRefreshLayout;
import com.norvotro.pullrefresh.view.PullableListView;
import com.norvotro.util.DensityUtils;
import com.norvotro.util.ScreenUtils;
import com.norvotro.view.CustomToast;
import com.mirilia.R;
import com.mirilia.adapter.AdviceVideoAdapter;
import com.mirilia.adpayer.AdPayer;
import com.mirilia.base.BaseActivity;
import com.mirilia.base.MyApplication;
import com.mirilia.config.Config;
import com.mirilia.json.HttpParse;
import com.mirilia.json.JsonData;
import com.mirilia.pojo.AdJSONPojo;
import com.mirilia.pojo.VideoJSONPojo;
import com.mirilia.selectcity.SortPojo;
import com.mirilia.utils.FaceUtils;
import com.mirilia.utils.HttpHelper;
import com.mirilia.utils.HttpUtils;
import com.mirilia.utils.RandomNumUtils;
import com.mirilia.utils.ShowUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceVideoActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView listview;
    /**
     * Page size sent as maxlength with every video request; the banner request uses its own count
     * of "5" instead.
     */
    private int maxlength = 8;
    /**
     * Page number for the video list, starting at 1.
     */
    private int pageNumber = 1;
    /**
     * Backing list for the adapter: a page-1 reply replaces it with a new list, and later pages
     * are appended to it.
     */
    private ArrayList<VideoJSONPojo> pojos = new ArrayList<VideoJSONPojo>();
    private AdviceVideoAdapter adapter;
    private EditText seacher_edit;
    private LinearLayout all_area_linear;
    private ImageView area_img_down;
    private TextView area_down_txt;
    private ImageView class_down_img;
    private TextView class_down_txt;
    private LinearLayout all_class_linear;
    private LinearLayout all_sort_linear;
    private ImageView sort_down_img;
    private TextView sort_down_txt;
    private PopupWindow popupWindow;
    private PopupWindow popupWindow2;
    private PopupWindow popupWindow3;
    /**
     * City entries from the last city reply; initPopWindow builds the area column from it.
     */
    private ArrayList<SortPojo> cityList;
    /**
     * Two-level category model built from the source reply: each first-level entry carries its own
     * list of second-level values.
     */
    private ArrayList<SortPojo> sourceOnePojo;
    /**
     * Each of arrayList1 to arrayList5 holds only the row TextViews of one popup column, in data
     * order, and excludes the divider views. A list position therefore matches the data index,
     * while the row's child position in its LinearLayout is 2 * i + 1.
     */
    private ArrayList<TextView> arrayList1;
    private ArrayList<TextView> arrayList2;
    private ArrayList<TextView> arrayList3;
    private ArrayList<TextView> arrayList4;
    private ArrayList<TextView> arrayList5;
    private LinearLayout ll1;//下拉框的布局
    private LinearLayout ll2;//新下拉框的布局
    private LinearLayout ll3;//新下拉框的第三级布局
    private LinearLayout ll4;
    private LinearLayout ll5;
    private FrameLayout home_ad_fram;
    /**
     * Banner entries from the banner reply; it stays null until that reply arrives, and the share
     * button checks for that.
     */
    private ArrayList<AdJSONPojo> adList;
    protected boolean shareReady;
    /**
     * index1 to index5 keep the selected row position of each column as a string; a click parses
     * it to clear the old highlight before marking the new row.
     */
    private String index1 = "0";
    private String index2 = "0";
    private String index3 = "0";
    private String index4 = "0";
    private String index5 = "0";
    /**
     * Region filters sent with every video and banner request; an empty cityId or areaId means no
     * filter at that level.
     */
    private String proId;
    private String cityId;
    private String areaId;
    private String sort = "";//排序方式
    private String attr = "";//来源属性id
    private String avalue = "";//来源属性值id
    private String item = "VIDEO";//文章属见类型
    private String keyword = "";
    /**
     * Built from the shareurl field of each video reply, so it is only set once a video reply has
     * been parsed.
     */
    private String share_url;
    private String share_title;
    private String share_content;
    private String share_imageurl;

    /**
     * Builds the views first, because the adapter and popups made there are used by the replies.
     * It then requests the banner and page 1 of the videos for the stored province and the
     * app-wide city, with no area.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_video);
        initView();
        // 初始化Headerview广告位
        proId = JsonData.getProid(this);
        cityId = MyApplication.cityId;
        areaId = "";
        initAdData(proId, cityId, areaId, "5");
        initData(item, attr, avalue, keyword, proId, cityId, areaId, sort, maxlength, pageNumber);
    }


    /**
     * Binds the title bar, share button, list, search box and three filter headers. The sort popup
     * is created complete, while the area and category popups are created empty and filled when
     * their data arrives.
     */
    private void initView() {
        share_title = "陕西旅游视频";
        share_content = "观看陕西名人名景视频，不入陕西，就可以欣赏陕西的深厚历史和璀璨文化；";
        findViewById(R.id.backpress).setOnClickListener(this);
        TextView title_txt_center = (TextView) findViewById(R.id.title_txt_center);
        title_txt_center.setText(getString(R.string.video));
        ImageView title_right_img = (ImageView) findViewById(R.id.title_right_img);
        title_right_img.setVisibility(View.VISIBLE);
        title_right_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享
                if (adList == null) {
                    Toast.makeText(AdviceVideoActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The random banner index picks which banner image goes with the shared link;
                // shareReady is passed to the helper as well as tested below.
                int randomNum = RandomNumUtils.getRandomNumber(adList.size(), shareReady);
                if (shareReady && adList.size() > 0) {
                    // The share image is the portal base address joined with the chosen banner's
                    // relative image path.
                    share_imageurl = "http://portal.example/" + adList.get(randomNum).getImgpath();
                    ShowUtils utils = new ShowUtils(AdviceVideoActivity.this);
                    // Shares the fixed title and text together with the URL taken from the last
                    // video reply.
                    utils.share( share_title, share_url, share_content, share_imageurl);
                } else {
                    Toast.makeText(AdviceVideoActivity.this, "正在获取分享数据...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // 下拉刷新组件
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        listview = (PullableListView) findViewById(R.id.list);
        // This activity receives both pull-down refresh and pull-up load-more callbacks; both
        // directions are enabled at start.
        pullToRefreshLayout.setOnRefreshListener(this);
        pullToRefreshLayout.setLoadmoreable(true);
        pullToRefreshLayout.setRefreshable(true);
        //listview添加Headerview广告
        View headerView = getLayoutInflater().inflate(R.layout.public_adplayer, null);
        // The banner header is added only when the list has none, and before setAdapter, which
        // older ListView versions require for headers.
        if (listview.getHeaderViewsCount() <= 0) {
            listview.addHeaderView(headerView);
        }
        // The adapter starts on the pojos list; page-1 replies swap in a new list through setData.
        adapter = new AdviceVideoAdapter(this, pojos);
        listview.setAdapter(adapter);

        // 搜索框
        seacher_edit = (EditText) findViewById(R.id.seacher_edit);
        findViewById(R.id.seacher_img).setOnClickListener(this);

        // 地区
        all_area_linear = (LinearLayout) findViewById(R.id.all_area_linear);
        all_area_linear.setVisibility(View.VISIBLE);
        all_area_linear.setOnClickListener(this);

        // 分类
        all_class_linear = (LinearLayout) findViewById(R.id.all_class_linear);
        all_class_linear.setOnClickListener(this);

        // 排序
        area_img_down = (ImageView) findViewById(R.id.area_img_down);
        class_down_img = (ImageView) findViewById(R.id.class_down_img);
        sort_down_img = (ImageView) findViewById(R.id.sort_down_img);
        sort_down_txt = (TextView) findViewById(R.id.sort_down_txt);
        class_down_txt = (TextView) findViewById(R.id.class_down_txt);
        area_down_txt = (TextView) findViewById(R.id.area_down_txt);
        all_sort_linear = (LinearLayout) findViewById(R.id.all_sort_linear);
        all_sort_linear.setOnClickListener(this);
        // All three popups must exist before any header click or city or source reply, because
        // those paths call showAsDropDown or isShowing on them without a null check.
        initPopWindow3();
        // 地区下拉框
        initPop();
        // 分类下拉框
        initPop2();


    }

    /**
     * 视频广告
     *
     * @param cityId
     * @param proId
     */
    private void initAdData(String proId, String cityId, String areaId, String maxlength) {
        // Banner query string: mark=videolist plus the region filters and count, joined into one
        // string in this fixed order.
        String params = "/&mark=videolist&provId=" + proId + "&cityId=" + cityId + "&areaId=" + areaId + "&maxlength=" + maxlength;
        // Posted asynchronously; the result is handled under Config.QUERYBANNER_CODE in
        // progressMessage.
        HttpHelper.MydoPostAsyn("app/group!queryBanner", params, Config.QUERYBANNER_CODE);
    }

    private void initData(String item, String attr, String avalue, String keywords, String provId, String cityId, String areaId, String sort, int maxlength, int pageNumber) {
        // Sends the full current filter set in one request, so any caller must pass every filter,
        // not just the one it changed. Example: search "x" on page 2 with defaults gives
        // item=VIDEO, empty attr, avalue and sort, keywords=x, maxlength=8, pageNumber=2.
        String params = "/&item=" + item + "&attr=" + attr + "&avalue=" + avalue + "&keywords=" + keywords + "&provId=" + provId + "&cityId=" + cityId + "&areaId=" + areaId + "&sort=" + sort + "&maxlength=" + maxlength + "&pageNumber=" + pageNumber;
        HttpHelper.MydoPostAsyn("app/information!queryVideoList", params, Config.QUERYVIDEOLIST_CODE);//视频
    }

    /**
     * Dispatches clicks from the views registered with this activity as listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.seacher_img:
                pageNumber = 1;
                // A new search starts again at page 1, so the reply replaces the list instead of
                // appending to it.
                initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                FaceUtils.hideSoftInputView(this);
                break;
            case R.id.backpress:
                finish();
                break;
            case R.id.all_area_linear:
                pageNumber = 1;
                // Opening the area menu first fetches the city list; the popup itself opens only
                // when the city reply is handled.
                ininCityData();
                area_img_down.setImageResource(R.drawable.arrow_up_blue);
                area_down_txt.setTextColor(getResources().getColor(R.color.blue));
                // The header is disabled until the reply is handled or the popup is dismissed, so
                // repeated taps do not send repeated city requests.
                all_area_linear.setClickable(false);
                break;
            case R.id.all_class_linear://获取选择分类的数据
                pageNumber = 1;
                // The category popup opens only after the source data comes back; until then the
                // header stays disabled.
                initSource(item);
                all_class_linear.setClickable(false);
                break;
            case R.id.all_sort_linear://排序
                pageNumber = 1;
                sort_down_img.setImageResource(R.drawable.arrow_up_blue);
                sort_down_txt.setTextColor(getResources().getColor(R.color.blue));
                // The sort menu is already built, so it opens right away; its dismiss listener
                // enables the header again.
                popupWindow3.showAsDropDown(all_sort_linear);
                all_sort_linear.setClickable(false);
                break;
        }
    }

    /**
     * 分类的数据获取
     *
     * @param item
     */
    private void initSource(String item) {
        // Hands the category-data request for the given item type to HttpParse.
        HttpParse.initSourceData(item);
    }


    /**
     * 获取去城市的方法
     */
    public void ininCityData() {
        // 联网获取该省份的城市数据
        HashMap<String, String> map = new HashMap<String, String>();
        // The city request is keyed only by the stored province id.
        map.put("provId", JsonData.getProid(this));
        HttpUtils.MyPostHttp("http://portal.example/app/city!queryCity", map, Config.QUERYCITY_CODE);
    }


    /**
     * Handles an async result according to its request code; msg.obj is read as the raw JSON reply
     * string.
     */
    public void progressMessage(Message msg) {
        String result = (String) msg.obj;
        switch (msg.what) {
            case Config.QUERYCITY_CODE:
                //市的
                try {
                    // A reply that is not valid JSON or has no data object skips the popup, and
                    // the clickable reset below then enables the header again.
                    JSONObject cityObject = new JSONObject(result);
                    if (cityObject.has("data")) {
                        JSONObject dataObject = cityObject.getJSONObject("data");
                        JSONArray cityArray = dataObject.getJSONArray("cityList");
                        // The second argument to jsonCityName is passed as 2; the returned list
                        // drives the rows built in initPopWindow.
                        cityList = JsonData.jsonCityName(cityArray, 2);
                        // Shows the area popup, and on its first opening also fills it with city
                        // rows.
                        initPopWindow();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Without a popup no dismiss listener runs, so the header is clickable again here.
                all_area_linear.setClickable(!popupWindow.isShowing());
                break;
            case Config.QUERYBANNER_CODE:
                // Replaces the banner list each time; the header ad then shows starting at index
                // 0.
                adList = JsonData.jsonBanner(result);
                // shareReady tells the share button that share data has arrived; it is set by the
                // banner reply and by any non-empty video page.
                shareReady = true;
                new AdPayer(this, adList).adShow(0);
                break;
            case Config.QUERYVIDEOLIST_CODE://获得视频数据
                try {
                    JSONObject reObject = new JSONObject(result);
                    // The share link is updated from every video reply, whatever page it is for. A
                    // reply without shareurl throws here and leaves the list unchanged.
                    share_url = "http://portal.example" + reObject.getString("shareurl");
                    // total is the server's full result count for the current filters, and it is
                    // compared against the adapter below.
                    int total = JsonData.totalSize(reObject);
                    // Without a data array the list, the paging state and the adapter stay as they
                    // were.
                    if (reObject.has("data")) {
                        JSONArray dataArray = reObject.getJSONArray("data");
                        ArrayList<VideoJSONPojo> list = JsonData.jsonVideo(dataArray);
                        // Page 1 replaces the list, so every filter change that resets it to 1 drops earlier results,
                        // while later pages are appended.
                        if (pageNumber == 1) {
                            pojos = list;
                            adapter.setData(pojos);
                        } else {
                            pojos.addAll(list);
                        }
                        if (list.size() > 0) {
                            shareReady = true;
                        }
                        // Load-more is turned off once the adapter count equals the server's
                        // total; with total 20 and maxlength 8, pages 1 to 3 give 8, 16 and 20
                        // items, and the third reply stops further paging; a reply that leaves
                        // fewer shown switches it on again.
                        if (total == adapter.getCount()) {
                            pullToRefreshLayout.setLoadmoreable(false);
                            CustomToast.showShortToast(this, getString(R.string.data_complete));
                        } else {
                            pullToRefreshLayout.setLoadmoreable(true);
                        }
                        adapter.setData(pojos);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case Config.SOURCE_CODE://来源的实体类
                // Rebuilt on every source reply, so later openings of the category menu read the
                // latest groups by position.
                sourceOnePojo = new ArrayList<SortPojo>();
                try {
                    JSONObject sourceObject = new JSONObject(result);
                    JSONArray array = sourceObject.getJSONArray("data");
                    // An empty data array builds no popup; the header stays disabled only if a
                    // popup is still showing.
                    if (array.length() > 0) {
                        // A leading "all types" entry comes before the server groups, so server
                        // group k sits at index k + 1.
                        sourceOnePojo.add(new SortPojo("全部类型", "1", "class"));
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            JSONArray contentArray = object.getJSONArray("valuelist");
                            SortPojo onePojo = new SortPojo();
                            onePojo.setName(object.getString("name"));

                            ArrayList<SortPojo> sourceTwoPojo = new ArrayList<SortPojo>();
                            // Each group's value list starts with an "unlimited" entry, then the
                            // server values, each with its own id and attrId stored.
                            sourceTwoPojo.add(new SortPojo("不限","1","source"));
                            for (int j = 0; j < contentArray.length(); j++) {
                                JSONObject value = contentArray.getJSONObject(j);
                                SortPojo twoPojo = new SortPojo();
                                twoPojo.setName(value.getString("name"));
                                twoPojo.setProvId(value.getString("id"));
                                twoPojo.setCityId(value.getString("attrId"));
                                sourceTwoPojo.add(twoPojo);
                                // The value list is attached inside the inner loop, so a group
                                // with an empty valuelist never gets it set.
                                onePojo.setArrayList(sourceTwoPojo);
                            }
                            sourceOnePojo.add(onePojo);
                        }
                        // Opens the category popup under its header and builds the first-level
                        // rows if they are not there yet.
                        initPopWindow2(all_class_linear);
                        class_down_img.setImageResource(R.drawable.arrow_up_blue);
                        class_down_txt.setTextColor(getResources().getColor(R.color.blue));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Without a popup no dismiss listener runs, so the header is clickable again here.
                all_class_linear.setClickable(!popupWindow2.isShowing());
                break;
        }
    }

    /**
     * 第二级筛选的下拉
     */
    private void initPopWindow2(View v) {
        // Shows the popup first; the rows are built only if ll2 is still empty, so they are built
        // once and later replies do not change the row set.
        popupWindow2.showAsDropDown(all_class_linear);
        if (ll2.getChildCount() <= 0) {
            for (int i = 0; i < sourceOnePojo.size(); i++) {
                TextView textView = new TextView(this);

                View lineView = new View(this);
                //获取布局的参数，创建一个布局参数：LayoutParams

                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));

                lineView.setLayoutParams(lineParams);
                lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
                ll2.addView(lineView);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 40));

                textView.setLayoutParams(params);

                SortPojo sortPojo = sourceOnePojo.get(i);
                textView.setText(sortPojo.getName());
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setTextColor(getResources().getColor(R.color.textcolor));
                arrayList2.add(textView);
                textView.setClickable(true);
                // The tag holds the row index twice, as an Integer and as a String; the click
                // handler reads each form from its own slot.
                textView.setTag(new Object[]{i, i + ""});
                ll2.addView(textView);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll3.setVisibility(View.VISIBLE);
                        Object[] tags = (Object[]) v.getTag();


                        // Clears the previously selected row before marking this one. Example:
                        // with row 0 selected, clicking row 2 resets arrayList2[0], highlights
                        // arrayList2[2] and stores index2 = "2".
                        TextView textView = arrayList2.get(Integer.parseInt(index2));
                        textView.setTextColor(getResources().getColor(R.color.textcolor));
                        textView.setBackgroundColor(getResources().getColor(R.color.white));

                        int position = Integer.parseInt(tags[1].toString());
                        TextView textView1 = arrayList2.get(position);

                        textView1.setTextColor(getResources().getColor(R.color.blue));
                        textView1.setBackgroundColor(getResources().getColor(R.color.backcolor));
                        index2 = tags[1].toString();

                        // An entry whose provId is "class" clears both category filters and
                        // reloads; any other entry opens its second-level list.
                        String value = sourceOnePojo.get(Integer.parseInt(tags[1].toString())).getProvId();
                        if(value!=null&&value.equals("class")){
                            attr = "";
                            avalue="";
                            //初始化来源数据
                            initData(item,attr,avalue,seacher_edit.getText().toString(),proId,cityId,areaId,sort,maxlength,pageNumber);
                            for (int j = 0; j < arrayList2.size(); j++) {
                                TextView textView2 = arrayList2.get(j);
                                textView2.setTextColor(getResources().getColor(R.color.textcolor));
                                textView2.setBackgroundColor(getResources().getColor(R.color.white));
                                ll3.setVisibility(View.INVISIBLE);
                            }
                            popupWindow2.dismiss();
                        }else {
                            // Fills the second column from the clicked group's value list, using
                            // the index taken from tag slot 0.
                            changeSourceData(sourceOnePojo.get(Integer.parseInt(tags[0].toString())).getArrayList());
                        }

                    }
                });
            }
        }
        // Set again on each opening. On dismiss it restores the header arrow and colour and lets
        // the header be clicked once more.
        popupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                class_down_img.setImageResource(R.drawable.arrow_down_gray);
                class_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
                all_class_linear.setClickable(true);
            }
        });

    }

    /**
     * 初始化分类的popupwindow
     */
    private void initPop2() {
        // Inflates the shared two-column filter layout. Its first column ll2 holds the groups and
        // its second column ll3 holds the values, and both start empty.
        View view = LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
        ll2 = (LinearLayout) view.findViewById(R.id.ll1);
        ll3 = (LinearLayout) view.findViewById(R.id.ll2);
        arrayList2 = new ArrayList<TextView>();
        arrayList3 = new ArrayList<TextView>();
        popupWindow2 = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 把你的view设置到popupWindow
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow2.setBackgroundDrawable(cd);
        popupWindow2.setOutsideTouchable(false);
        popupWindow2.setContentView(view);
        popupWindow2.setFocusable(true);
        // The cast requires ll2's parent in the layout to be a FrameLayout.
        FrameLayout.LayoutParams liParams = (android.widget.FrameLayout.LayoutParams) ll2.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(this);
        // Shifts the group column under the middle header by one third of the screen width; a 1080
        // px wide screen gives a 360 px left margin.
        liParams.setMargins(width / 3, 0, 0, 0);
        ll2.setLayoutParams(liParams);

    }


    /**
     * 改变来源的视图
     *
     * @param list
     */
    private void changeSourceData(ArrayList<SortPojo> list) {
        // A null list leaves the second column as it was; otherwise the previous rows are
        // replaced.
        if (list != null) {
            if (ll3.getChildCount() > 0) {
                // Rows, their TextView list and index3 are reset together, so index3 always points
                // into the current rows.
                ll3.removeAllViews();
                // 旧的条目已移除，选中记录一并重置
                arrayList3.clear();
                index3 = "0";
            }
            for (int j = 0; j < list.size(); j++) {
                View lineView = new View(this);
                //获取布局的参数，创建一个布局参数：LayoutParams

                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));

                lineView.setLayoutParams(lineParams);
                lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
                ll3.addView(lineView);

                TextView textView = new TextView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        DensityUtils.dp2px(this, 40));
                textView.setLayoutParams(params);
                ll3.addView(textView);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setTextColor(getResources().getColor(R.color.textcolor));
                arrayList3.add(textView);

                SortPojo areaPojo = list.get(j);
                textView.setText(areaPojo.getName());
                textView.setClickable(true);
                // The tag keeps the value id, the row index and the attribute id, and the click
                // turns these into avalue and attr.
                textView.setTag(new Object[]{areaPojo.getProvId(), j + "", areaPojo.getCityId()});
                textView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Object[] tags = (Object[]) v.getTag();

                        TextView textView = arrayList3.get(Integer.parseInt(index3));
                        textView.setTextColor(getResources().getColor(
                                R.color.textcolor));
                        textView.setBackgroundColor(getResources().getColor(
                                R.color.white));

                        int position = Integer.parseInt(tags[1].toString());
                        TextView textView1 = arrayList3.get(position);

                        textView1.setTextColor(getResources().getColor(R.color.blue));
                        textView1.setBackgroundColor(getResources().getColor(R.color.backcolor));
                        index3 = tags[1].toString();
                        // A value without an attribute id sends an empty attr, while avalue still
                        // takes the value id.
                        if (tags[2] == null) {
                            attr = "";
                        } else {
                            attr = tags[2].toString();
                        }
                        avalue = tags[0].toString();
                        // The request uses the current pageNumber, which the header click set to
                        // 1; the popup is dismissed after the request is sent.
                        initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                        popupWindow2.dismiss();
                    }
                });
            }
        }
    }

    /**
     * @param areaList 改变地区的视图
     */
    private void changeAreaData(ArrayList<SortPojo> areaList) {
        // Fills the area column ll5 with one row per area entry; each click applies that city and
        // area to both the video and the banner requests.
        if (areaList != null) {
            if (ll5.getChildCount() > 0) {
                ll5.removeAllViews();
            }
            for (int j = 0; j < areaList.size(); j++) {
                View lineView = new View(this);
                //获取布局的参数，创建一个布局参数：LayoutParams
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));
                lineView.setLayoutParams(lineParams);
                lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
                ll5.addView(lineView);

                final TextView textView = new TextView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 40));
                textView.setLayoutParams(params);
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setTextColor(getResources().getColor(R.color.textcolor));
                arrayList5.add(textView);
                ll5.addView(textView);

                SortPojo areaPojo = areaList.get(j);
                textView.setText(areaPojo.getName());
                textView.setClickable(true);
                // The tag holds the province id, the row index, the city id and the area id; the
                // click reads the city id from slot 2 and the area id from slot 3.
                textView.setTag(new Object[]{areaPojo.getProvId(), j + "", areaPojo.getCityId(), areaPojo.getAreaId()});
                textView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Object[] tags = (Object[]) v.getTag();

                        TextView textView = arrayList5.get(Integer.parseInt(index5));
                        textView.setTextColor(getResources().getColor(
                                R.color.textcolor));
                        textView.setBackgroundColor(getResources().getColor(
                                R.color.white));

                        int position = Integer.parseInt(tags[1].toString());
                        TextView textView1 = arrayList5.get(position);

                        textView1.setTextColor(getResources().getColor(R.color.blue));
                        textView1.setBackgroundColor(getResources().getColor(R.color.backcolor));
                        index5 = tags[1].toString();

                        // When an entry has no city id, only areaId is cleared and the current
                        // cityId stays.
                        if (tags[2] == null) {
                            areaId = "";
                        } else {
                            areaId = tags[3].toString();
                            cityId = tags[2].toString();


                        }
                        // 获取视频数据
                        initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                        //广告
                        initAdData(proId, cityId, areaId, "5");
                        popupWindow.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 第一级筛选的下拉
     */
    private void initPopWindow() {

        // Shows the area popup under its header before the rows exist, so on the first opening the
        // rows appear while it is already showing.
        popupWindow.showAsDropDown(all_area_linear);
        // City rows are built once; later city replies refresh cityList but the popup
        // keeps the first set of rows.
        if (ll4.getChildCount() <= 0) {
            for (int i = 0; i < cityList.size(); i++) {
                TextView textView = new TextView(this);

                View lineView = new View(this);
                //获取布局的参数，创建一个布局参数：LayoutParams

                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));

                lineView.setLayoutParams(lineParams);
                lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
                ll4.addView(lineView);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 40));

                textView.setLayoutParams(params);

                SortPojo cityPojo = cityList.get(i);
                textView.setText(cityPojo.getName());
                textView.setGravity(Gravity.CENTER);
                textView.setBackgroundColor(getResources().getColor(R.color.white));
                textView.setTextColor(getResources().getColor(R.color.textcolor));
                arrayList4.add(textView);
                textView.setClickable(true);
                // The tag pairs the row index with the entry's provId, and the click stores that
                // value as the city filter.
                textView.setTag(new Object[]{i, cityPojo.getProvId()});
                ll4.addView(textView);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll5.setVisibility(View.VISIBLE);
                        Object[] tags = (Object[]) v.getTag();

                        //重置原来点击的值
                        TextView textView = arrayList4.get(Integer.parseInt(index4));
                        textView.setTextColor(getResources().getColor(R.color.textcolor));
                        textView.setBackgroundColor(getResources().getColor(R.color.white));

                        //改变当前点击的值
                        int position = Integer.parseInt(tags[0].toString());
                        TextView textView1 = arrayList4.get(position);

                        textView1.setTextColor(getResources().getColor(R.color.blue));
                        textView1.setBackgroundColor(getResources().getColor(R.color.backcolor));
                        index4 = tags[0].toString();
                        // An entry with provId "1" means all cities: it clears both region
                        // filters, reloads, hides the second column, clears every highlight and
                        // returns early.
                        if (tags[1].toString().equals("1")) {
                            cityId = "";
                            areaId = "";

                            //根据点击条件去加载数据
                            initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                            //初始化广告数据
                            initAdData(proId, cityId, areaId, "5");
                            ll5.setVisibility(View.INVISIBLE);
                            for (int j = 0; j < arrayList4.size(); j++) {
                                TextView textView2 = arrayList4.get(j);
                                textView2.setTextColor(getResources().getColor(R.color.textcolor));
                                textView2.setBackgroundColor(getResources().getColor(R.color.white));
                            }
                            popupWindow.dismiss();
                            return;
                        }
                        // Any other entry filters by this city with no area, and refreshes both
                        // the video list and the banner for that city.
                        cityId = tags[1].toString();
                        areaId = "";
                        //根据点击条件去加载数据
                        initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                        //初始化广告数据
                        initAdData(proId, cityId, areaId, "5");
                        popupWindow.dismiss();
                    }
                });
            }
        }


        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                area_img_down.setImageResource(R.drawable.arrow_down_gray);
                area_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
                all_area_linear.setClickable(true);
            }
        });

    }

    /**
     * 初始化地区的popupwindow第一级
     */
    private void initPop() {
        // Creates the area popup around the shared filter layout: ll4 takes the cities and ll5 the
        // areas. Unlike the category and sort columns, no margin is set, so the city column stays
        // at the left edge.
        View view = LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
        ll4 = (LinearLayout) view.findViewById(R.id.ll1);
        ll5 = (LinearLayout) view.findViewById(R.id.ll2);
        arrayList4 = new ArrayList<TextView>();
        arrayList5 = new ArrayList<TextView>();
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 把你的view设置到popupWindow
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setContentView(view);
        popupWindow.setFocusable(true);

    }

    /**
     * 排序下拉框
     */
    private void initPopWindow3() {

        // Builds the sort menu in full at start-up, because its three entries are fixed and need
        // no reply.
        View view = LayoutInflater.from(this).inflate(R.layout.saixuanxml, null);
        ll1 = (LinearLayout) view.findViewById(R.id.ll1);
        arrayList1 = new ArrayList<TextView>();
        ArrayList<SortPojo> sortList = new ArrayList<SortPojo>();
        sortList.add(new SortPojo("默认"));
        sortList.add(new SortPojo("升序"));
        sortList.add(new SortPojo("降序"));

        FrameLayout.LayoutParams liParams = (android.widget.FrameLayout.LayoutParams) ll1.getLayoutParams();
        int width = ScreenUtils.getScreenWidth(this);
        // Places the sort column under the third header. Integer division comes first, so a 1000
        // px screen gives 1000 / 3 = 333, times 2 = 666 px.
        liParams.setMargins(width / 3 * 2, 0, 0, 0);
        ll1.setLayoutParams(liParams);

        popupWindow3 = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // 把你的view设置到popupWindow
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
        popupWindow3.setBackgroundDrawable(cd);
        popupWindow3.setOutsideTouchable(false);
        popupWindow3.setContentView(view);
        popupWindow3.setFocusable(true);
        // On dismiss the header arrow and colour are restored, the header becomes clickable again,
        // and index1 is reset to "0".
        popupWindow3.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sort_down_img.setImageResource(R.drawable.arrow_down_gray);
                sort_down_txt.setTextColor(getResources().getColor(R.color.textcolor));
                all_sort_linear.setClickable(true);
                index1 = "0";
            }
        });

        for (int i = 0; i < sortList.size(); i++) {
            TextView textView = new TextView(this);

            View lineView = new View(this);
            //获取布局的参数，创建一个布局参数：LayoutParams

            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 1));

            lineView.setLayoutParams(lineParams);
            lineView.setBackgroundColor(getResources().getColor(R.color.backcolor));
            ll1.addView(lineView);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(this, 100), DensityUtils.dp2px(this, 40));

            textView.setLayoutParams(params);

            SortPojo sortPojo = sortList.get(i);
            textView.setText(sortPojo.getName());
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundColor(getResources().getColor(R.color.white));
            textView.setTextColor(getResources().getColor(R.color.textcolor));
            arrayList1.add(textView);
            textView.setClickable(true);
            // The row index in tag slot 1 picks the sort mode below; slot 0 holds the entry's
            // provId.
            textView.setTag(new Object[]{sortPojo.getProvId(), i + ""});
            ll1.addView(textView);

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object[] tags = (Object[]) v.getTag();

                    //重置原来点击的值
                    TextView textView = arrayList1.get(Integer.parseInt(index1));
                    textView.setTextColor(getResources().getColor(R.color.textcolor));
                    textView.setBackgroundColor(getResources().getColor(R.color.white));

                    //改变当前点击的值
                    int position = Integer.parseInt(tags[1].toString());
                    TextView textView1 = arrayList1.get(position);

                    textView1.setTextColor(getResources().getColor(R.color.blue));
                    textView1.setBackgroundColor(getResources().getColor(R.color.backcolor));
                    index1 = tags[1].toString();
                    // Maps row 0 to no sort, row 1 to "up" and row 2 to "down", then reloads with
                    // that sort.
                    switch (Integer.parseInt(tags[1].toString())) {
                        case 0:
                            sort = "";
                            initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                            break;
                        case 1:
                            sort = "up";
                            initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                            break;
                        case 2:
                            sort = "down";
                            initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                            break;

                        default:
                            break;
                    }
                    popupWindow3.dismiss();
                }
            });


        }
    }

    /**
     * After a 1000 ms delay, reloads page 1 with the current filters and search text. The refresh
     * indicator is marked finished as soon as the request is posted, without waiting for the
     * reply.
     */
    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting to page 1 makes the reply replace the list, not append to it.
                pageNumber = 1;
                // Refresh reads the search box, as the search and the menu handlers do, so the
                // pages that follow belong to the same list.
                initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                // 千万别忘了告诉控件刷新完毕了哦！
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }, 1000);
    }

    /**
     * After a 1000 ms delay, asks for the next page with the same filters. Example: after two
     * load-mores from a fresh list, pageNumber is 3.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page is requested with the current filters and search text; the 2021
                // reply appends it because pageNumber is no longer 1.
                pageNumber += 1;
                initData(item, attr, avalue, seacher_edit.getText().toString(), proId, cityId, areaId, sort, maxlength, pageNumber);
                // The load-more indicator is marked finished when the request is sent; whether
                // more pages exist is decided later by comparing total with the adapter count.
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }, 1000);
    }
}

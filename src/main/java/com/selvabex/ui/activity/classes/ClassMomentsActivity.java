/*
 * Shows the feed of posts for one of the user's classes in a pull-to-refresh expandable list,
 * where each post is a group and its replies are its children. A header shows the class name and
 * the class's top three ranked names. Each user action builds a ParamsTask from a parameter array,
 * a remote method name and one of the id constants, then hands it to execute. The result comes
 * back to onSuccess or onError, which branch on that id and use the task's tag to find the
 * affected post. A class must be selected, which sets classId, before refresh, loadMore or getRank
 * are called; intiAll selects the first class at start.
 */
package com.selvabex.ui.activity.classes;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvabex.tieeryuan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.lordevex.helper.RefreshImageHelper;
import com.lordevex.loading.impl.ClassSelectAdapter;
import com.lordevex.loading.impl.DynamicExpandAdapter;
import com.lordevex.loading.interf.WcfTask;
import com.lordevex.loading.task.ParamsTask;
import com.selvabex.adapter.base.AbstractExpandableListAdapter;
import com.selvabex.beans.ClassInfo;
import com.selvabex.data.Variables;
import com.selvabex.dialog.AbstractDialog;
import com.selvabex.dialog.MyDialog;
import com.selvabex.json.JsonParser;
import com.selvabex.asycnImage.ImageLoadHepler;
import com.selvabex.ui.activity.ShowPicActivity3;
import com.selvabex.ui.base.WcfActivity;
import com.selvabex.ui.view.MomentsExPullToRefreshLv;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, pull and scroll events, adapter group, child and
 * picture clicks, and the comment and delete dialogs, so every interaction runs through the
 * methods below.
 */
public class ClassMomentsActivity extends WcfActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ExpandableListView>, PullToRefreshBase.OnScrollValueListener<ExpandableListView>, AbsListView.OnScrollListener, AbstractExpandableListAdapter.OnAdapterListenner<Dynamic>, CommentReplyDialog.OnReplyListener, DeleteDialog.OnDeleteListener, AdapterView.OnItemClickListener, DynamicExpandAdapter.OnPictureClickListener
{
    public static final String CLASS_ID = "classId";

    /**
     * Ratio of cover image scroll to list scroll. For example, a first row 50 px above the top
     * gives a cover scroll of 20 px.
     */
    private static final float FRACTION = 0.4f;
    /**
     * Page number sent by every refresh, so a refresh always reloads the feed from the first page.
     */
    private static final int START_PAGE = 0;

    /**
     * Task ids that onSuccess and onError switch on, so each must be distinct.
     */
    private static final int REFRESH = 1, LOADMORE = 2, PRAISE = 3, COMMENTS = 4, REPLY = 5, ONE_DYNAMIC = 6, DELETE_DYNAMIC = 7;
    private static final int DELETE_REPLY = 8, REWARD_RANK = 9;

    private static final String POSITION = "position";
    private static final String PATH_LIST = "pathList";

    /**
     * Holds the posts shown. Its indices are the group positions used as task tags. A refresh
     * replaces the whole list and a load more appends to it.
     */
    private List<Dynamic> dynamicList = new ArrayList<Dynamic>();
    private DynamicExpandAdapter adapter;
    private ImageView cover_iv, refresh_iv;
    private RefreshImageHelper refreshHelper;
    private MomentsExPullToRefreshLv refresh_lv;
    /**
     * Pull distance in pixels that a release must reach to start a refresh. It is also the range
     * given to the refresh icon helper.
     */
    private int maxOffY;
    private ImageLoadHepler helper;

    private final String method = "get_class_dynamic_list";

    /**
     * Last page number loaded with at least one post. loadMore asks for page + 1.
     */
    private int page = 0;
    /**
     * Page size. A response with fewer posts than this is taken as the last page.
     */
    private final int size = 5;
    /**
     * classId is the class chosen by the user. newsClassId comes from a refresh response and is
     * passed on when composing a new post.
     */
    private String classId, newsClassId = "";

    /**
     * Remote method names. Comments and replies share one method and differ only in their
     * parameters.
     */
    private final String setPraise = "get_class_dynamic_praise", setCommentOrReply = "get_class_dynamic_reply";
    private final String getDynamicById = "get__dynamic_byid", deleteDynamic = "delete_dynamic";
    private final String deleteDynamicReplay = "delete_dynamic_replay";
    private final String getRewardRank = "cc_get_reward_rank";

    private CommentReplyDialog dialog;
    private DeleteDialog deleteDialog;

    private TextView class_tv;
    private MyDialog classDialog;
    private ListView class_lv;

    /**
     * Shared by intiAll, the class dialog's init and onItemClick. A click position indexes into
     * it.
     */
    private List<ClassInfo> classInfoList;
    private ClassSelectAdapter classSelectAdapter;

    private ImageView head_pic;
    private TextView first_tv, second_tv, three_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.selvabex.tieeryuan.R.layout.activity_class_moments);
        intiAll();
    }

    private void intiAll()
    {
        initViews();
        // The dialog's listener wires its ListView in init, so class choices reach onItemClick.
        classDialog = new MyDialog(this, R.layout.layout_class_select, new int[]{R.id.listView}, null);
        classDialog.setOnCustomDialogListener(onCustomDialogListener);
        dialog = new CommentReplyDialog(this, this);
        deleteDialog = new DeleteDialog(this, this);
        // The user's first class is chosen as if picked from the class list, which loads it.
        classInfoList = Variables.userInfo.getClassInfoList();
        if (!classInfoList.isEmpty())
        {
            // Must run after initViews, because onItemClick writes to class_tv and starts the
            // refresh animation. The null parent and view are fine here because onItemClick reads
            // only the position.
            onItemClick(null, null, 0, 0);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews()
    {
        cover_iv = (ImageView) findViewById(com.selvabex.tieeryuan.R.id.cover_iv);

        refresh_iv = (ImageView) findViewById(com.selvabex.tieeryuan.R.id.refresh_iv);
        // Threshold read from resources, so it scales with screen density.
        maxOffY = getResources().getDimensionPixelSize(com.selvabex.tieeryuan.R.dimen.max_off_y);
        refreshHelper = new RefreshImageHelper(refresh_iv, maxOffY);

        setViewVisibility(com.selvabex.tieeryuan.R.id.right_image, View.VISIBLE);

        // The adapter starts with the same list object. Later updates pass the current list
        // through notifyDataSetChanged, because a refresh swaps in a new list.
        adapter = new DynamicExpandAdapter(this, dynamicList);

        //设置可以拉动的列表
        refresh_lv = (MomentsExPullToRefreshLv) findViewById(com.selvabex.tieeryuan.R.id.refresh_lv);
        refresh_lv.setOnRefreshListener(this);
        refresh_lv.setOnScrollValueListener(this);

        // The header is inflated with no parent, which is why the lint warning is suppressed. Its
        // LayoutParams are set by hand below because no parent supplies them.
        View view = LayoutInflater.from(this).inflate(com.selvabex.tieeryuan.R.layout.layout_moments_header, null);

        head_pic = (ImageView) view.findViewById(com.selvabex.tieeryuan.R.id.headPic);
        //班级名字
        class_tv = (TextView) view.findViewById(com.selvabex.tieeryuan.R.id.classes);
        //积分排名
        View rank_lila = view.findViewById(com.selvabex.tieeryuan.R.id.rank_lila);
        first_tv = (TextView) view.findViewById(com.selvabex.tieeryuan.R.id.first_tv);
        second_tv = (TextView) view.findViewById(com.selvabex.tieeryuan.R.id.second_tv);
        three_tv = (TextView) view.findViewById(com.selvabex.tieeryuan.R.id.three_tv);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(com.selvabex.tieeryuan.R.dimen.class_moments_height));
        view.setLayoutParams(params);

        ExpandableListView listView = refresh_lv.getRefreshableView();
        // The header is added before setAdapter. Older ListView versions reject addHeaderView
        // after an adapter is set.
        listView.addHeaderView(view);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                // Consuming every group click stops taps from collapsing a post. Together with
                // openAllGroup, this keeps every post's replies visible.
                return true;
            }
        });

        adapter.setOnAdapterListenner(this);
        adapter.setOnPictureClickListener(this);

        // Starts with the cover unscaled and the refresh icon unrotated, matching a list at rest.
        ImageViewScaler.setScaleValueY(this, cover_iv, 0);
        refreshHelper.rotateView(0);

        setOnClickListener(this, new int[]{com.selvabex.tieeryuan.R.id.left_rela, com.selvabex.tieeryuan.R.id.right_rela});
        // class_tv carries the id classes, so its clicks reach that case in onClick.
        setOnClickListener(this, new View[]{class_tv, rank_lila});
    }

    /**
     * 自动刷新
     */
    private void autoRefresh()
    {
        // Starts the icon animation, then reloads page 0 of the posts and the ranking. The REFRESH
        // branches of onSuccess and onError stop the animation.
        refreshHelper.refresh();
        refresh();
        getRank();
    }

    /**
     * 刷新
     */
    private void refresh()
    {
        // onSuccess reads params[2] back as the page number, so the page must stay at index 2.
        Object[] params = {Variables.userInfo.getSession_key(), classId, START_PAGE, size};
        ParamsTask task = new ParamsTask(params, method, REFRESH);
        execute(task);
    }

    /**
     * 加载更多
     */
    private void loadMore()
    {
        // The page after the last one loaded, for the currently selected class.
        Object[] params = {Variables.userInfo.getSession_key(), classId, page + 1, size};
        // page is not changed here. Only a non-empty response updates it, so a failed request can
        // simply be retried.
        ParamsTask task = new ParamsTask(params, method, LOADMORE);
        execute(task);
    }

    /**
     * 点赞或取消点赞
     */
    private void setPraise(String dynamicId, int position)
    {
        // The request is the same whether liking or unliking. The local like state is flipped only
        // when it succeeds.
        Object[] params = {Variables.userInfo.getSession_key(), Variables.userInfo.getUsername(), dynamicId};
        ParamsTask task = new ParamsTask(params, setPraise, PRAISE);
        // The position is carried in the tag so the result can find the post in dynamicList.
        task.setTag(position);
        execute(task);
    }

    /**
     * 评论
     */
    private void setComments(Dynamic dynamic, int groupPos, String content)
    {
        // Same eight-slot layout as setReply. Here the reply id and the two target author slots
        // are fixed values, where setReply fills them from the reply being answered.
        Object[] params = {Variables.userInfo.getSession_key(), dynamic.getDynamic_id(), "0", classId,
                Variables.userInfo.getUsername(), content, "", "0"};
        ParamsTask task = new ParamsTask(params, setCommentOrReply, COMMENTS);
        task.setTag(groupPos);
        execute(task);
    }

    /**
     * 回复
     */
    private void setReply(Dynamic dynamic, int fistPos, int secondPos, int groupPos, String content)
    {
        // fistPos picks a first-level reply. A negative secondPos answers that reply itself;
        // otherwise it indexes the nested replybList. For example, 2 and 0 target the first nested
        // reply under the third reply.
        Dynamic.Replya re = dynamic.getReplya().get(fistPos);
        String replyId;
        String auth;
        String authid;

        if (secondPos < 0)
        {
            replyId = re.replyid;
            auth = re.auth;
            authid = re.authid;
        }
        else
        {
            Dynamic.Replya rep = re.replybList.get(secondPos);
            replyId = rep.replyid;
            auth = rep.auth;
            authid = rep.authid;
        }

        // The target reply's id and author go into the slots that setComments fills with fixed
        // values.
        Object[] params = {Variables.userInfo.getSession_key(), dynamic.getDynamic_id(), replyId,
                classId, Variables.userInfo.getUsername(), content, auth, authid};
        ParamsTask task = new ParamsTask(params, setCommentOrReply, REPLY);
        task.setTag(groupPos);
        execute(task);
    }

    /**
     * 根据dynamic_id去获取单个动态信息
     */
    private void getDynamicById(Dynamic dynamic, int groupPos)
    {
        // Used after a comment or reply succeeds, so only that post is fetched again and replaced
        // in place.
        Object[] params = {Variables.userInfo.getSession_key(), dynamic.getDynamic_id()};
        ParamsTask task = new ParamsTask(params, getDynamicById, ONE_DYNAMIC);
        task.setTag(groupPos);
        execute(task);
    }

    /**
     * 删除动态
     */
    private void deleteDynamic(Dynamic dynamic, int groupPos)
    {
        Object[] params = {Variables.userInfo.getSession_key(), dynamic.getDynamic_id()};
        ParamsTask task = new ParamsTask(params, deleteDynamic, DELETE_DYNAMIC);
        task.setTag(groupPos);
        execute(task);
    }

    /**
     * 删除回复
     */
    private void deleteReply(Dynamic.Replya replya, int groupPos)
    {
        Object[] params = {Variables.userInfo.getSession_key(), replya.replyid};
        ParamsTask task = new ParamsTask(params, deleteDynamicReplay, DELETE_REPLY);
        // Two tags, position first and reply second, read back in onSuccess with getTag(0) and
        // getTag(1).
        task.setTag(groupPos, replya);
        execute(task);
    }

    private void getRank()
    {
        // The result fills the three rank lines in the header.
        Object[] params = {Variables.userInfo.getSession_key(), classId};
        ParamsTask task = new ParamsTask(params, getRewardRank, REWARD_RANK);
        execute(task);
    }

    /**
     * 班级选择清单
     */
    private AbstractDialog.OnCustomDialogListener onCustomDialogListener = new AbstractDialog.OnCustomDialogListener()
    {
        @Override
        public void onClick(View v, AbstractDialog myDialog)
        {
            // Any click handled by this listener closes the dialog.
            myDialog.dismiss();
        }

        @Override
        public void init(AbstractDialog myDialog)
        {
            class_lv = myDialog.getView(ListView.class, R.id.listView);
            // The list is read again on each init, so the dialog shows the user's current classes.
            classInfoList = Variables.userInfo.getClassInfoList();
            classSelectAdapter = new ClassSelectAdapter(ClassMomentsActivity.this, classInfoList);
            class_lv.setAdapter(classSelectAdapter);
            class_lv.setOnItemClickListener(ClassMomentsActivity.this);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position must be within classInfoList. The parent and view are unused.
        ClassInfo ci = classInfoList.get(position);
        classId = ci.getClassid();
        // Grade and class names are joined with no separator.
        class_tv.setText(ci.getGradename() + ci.getClassname());
        // page is not reset here. The refresh response sets it to 0 when it returns posts.
        autoRefresh();
        classDialog.dismiss();
    }

    /**
     * Left empty because pull-down refreshes are started in onRelease, once the pull passes
     * maxOffY.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {
    }

    /**
     * 加载更多
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {
        loadMore();
    }

    @Override
    public boolean onSuccess(final String result, final WcfTask wcfTask)
    {
        Object[] params = wcfTask.getParams();
        List<Dynamic> list = null;

        //加载更多与刷新，成功时均需要取得回馈的数据，并得到返回的个数，
        //再判断是否还有新数据
        if (wcfTask.getId() == REFRESH || wcfTask.getId() == LOADMORE)
        {
            list = JsonParser.getDynamicList(result);

            // An empty response leaves page and the pull mode unchanged. A short page (for example
            // 3 of 5 from page 2) sets page to 2 and allows only pull from start, which turns off
            // load more. A full page sets BOTH so the list can load further.
            if (list.size() != 0)
            {
                if (list.size() < size)
                {
                    page = (Integer) params[2];
                    refresh_lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                else
                {
                    page = (Integer) params[2];
                    refresh_lv.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        }

        switch (wcfTask.getId())
        {
            case REFRESH:
                //刷新成功，设置班级ID
                newsClassId = JsonParser.getNewsClassId(result);
                // On a refresh the list is replaced even when empty, which clears the feed.
                dynamicList = list;
                adapter.notifyDataSetChanged(dynamicList);
                refreshHelper.onComplete();
                // The adapter's new groups start collapsed, so each data change is followed by
                // expanding them all.
                openAllGroup();
                break;
            case LOADMORE:
                // The short final page is still appended after the toast.
                if (list.size() < size)
                {
                    toastShow(com.selvabex.tieeryuan.R.string.tips_all_loaded);
                }
                dynamicList.addAll(list);
                adapter.notifyDataSetChanged(dynamicList);
                refresh_lv.onRefreshComplete();
                openAllGroup();
                break;
            case PRAISE:
                //点赞或取消点赞后，刷新原数据，而不是重新获取
                int position = (Integer) ((ParamsTask) wcfTask).getTag();
                Dynamic dynamic = dynamicList.get(position);

                // isPraise holds the current state. Unlike removes the user's name and like adds
                // it, and the derived praise data is rebuilt before the flag flips.
                if (dynamic.isPraise())
                {
                    dynamic.getPraiseList().remove(Variables.userInfo.getUsername());
                    dynamic.updatePraiseList();
                    dynamic.setPraise(false);
                }
                else
                {
                    dynamic.getPraiseList().add(Variables.userInfo.getUsername());
                    dynamic.updatePraiseList();
                    dynamic.setPraise(true);
                }

                adapter.notifyDataSetChanged(dynamicList);
                break;

            case COMMENTS:
            case REPLY:
                //评论和回复成功后，重新获取该dynamic详情
                int pos = (Integer) ((ParamsTask) wcfTask).getTag();
                // Rather than editing replies locally, a successful comment or reply fetches the
                // post again, which leads to the ONE_DYNAMIC case.
                Dynamic dyn = dynamicList.get(pos);
                getDynamicById(dyn, pos);
                break;

            case ONE_DYNAMIC:
                List<Dynamic> dyList = JsonParser.getDynamicList(result);
                // An empty response leaves the old post in place. Otherwise the fetched post takes
                // the same index, keeping later positions valid.
                if (dyList.size() > 0)
                {
                    int pos1 = (Integer) ((ParamsTask) wcfTask).getTag();
                    dynamicList.remove(pos1);
                    dynamicList.add(pos1, dyList.get(0));
                    adapter.notifyDataSetChanged(dynamicList);
                }
                break;

            case DELETE_DYNAMIC:
                //删除成功后，从列表中移除该动态
                int pos2 = (Integer) ((ParamsTask) wcfTask).getTag();
                // A stale position outside the list is ignored rather than removed.
                if (pos2 >= 0 && pos2 < dynamicList.size())
                {
                    dynamicList.remove(pos2);
                    adapter.notifyDataSetChanged(dynamicList);
                }
                break;

            case DELETE_REPLY:
                int pos3 = (Integer) ((ParamsTask) wcfTask).getTag(0);
                Dynamic.Replya replya = (Dynamic.Replya) ((ParamsTask) wcfTask).getTag(1);
                // The reply is removed by object from the post at the tagged position.
                Dynamic d = dynamicList.get(pos3);
                d.remove(replya);
                adapter.notifyDataSetChanged(dynamicList);
                break;

            case REWARD_RANK:
                // Fewer than three ranks is handled in setText.
                List<Rank> rankList = JsonParser.getRankList(result);
                setText(rankList, first_tv, second_tv, three_tv);
                break;
        }

        return false;
    }

    /**
     * Each text view i shows rank i + 1 if one exists and is hidden otherwise. INVISIBLE keeps its
     * space. With two ranks, the third line is hidden and the first reads "NO.1", a tab and the
     * name.
     */
    private void setText(List<Rank> rankList, TextView... textViews)
    {
        for (int i = 0; i < textViews.length; i++)
        {
            if (i < rankList.size())
            {
                textViews[i].setVisibility(View.VISIBLE);
                textViews[i].setText("NO." + (i + 1) + "\t" + rankList.get(i).getName());
            }
            else
            {
                textViews[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onError(WcfTask wcfTask)
    {
        // Refresh and load more must end their animations here, or the indicator keeps spinning.
        // ONE_DYNAMIC, the deletes and REWARD_RANK fail without any message.
        switch (wcfTask.getId())
        {
            case REFRESH:
                refreshHelper.onComplete();
                toastShow(com.selvabex.tieeryuan.R.string.tips_net_error_refresh);
                break;
            case LOADMORE:
                refresh_lv.onRefreshComplete();
                toastShow(com.selvabex.tieeryuan.R.string.tips_net_error_loadmore);
                break;
            case PRAISE:
                toastShow(com.selvabex.tieeryuan.R.string.tips_net_error_praise_fail);
                break;
            case COMMENTS:
                toastShow(com.selvabex.tieeryuan.R.string.tips_net_error_comment_fail);
                break;
            case REPLY:
                toastShow(com.selvabex.tieeryuan.R.string.tips_net_error_reply_fail);
                break;
        }
    }

    /**
     * 让所有group开启点开状态
     */
    private void openAllGroup()
    {
        // Expands every group the adapter currently reports, with the header not counted.
        for (int i = 0; i < adapter.getGroupCount(); i++)
        {
            refresh_lv.getRefreshableView().expandGroup(i);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case com.selvabex.tieeryuan.R.id.left_rela:
                finish();
                break;
            case com.selvabex.tieeryuan.R.id.right_rela:
                // Started for a result so that onActivityResult can refresh after a new post. The
                // id sent is newsClassId from the last refresh.
                Intent intent1 = new Intent(this, SendDynamicActivity.class);
                Bundle b = new Bundle();
                b.putString(CLASS_ID, newsClassId);
                intent1.putExtras(b);
                startActivityForResult(intent1, 0);
                break;
            case com.selvabex.tieeryuan.R.id.classes:
                classDialog.showAtBottom();
                break;
            case com.selvabex.tieeryuan.R.id.rank_lila:
                // The ranking screen gets the selected classId, not newsClassId.
                Intent intent2 = new Intent(this, RewardActivity.class);
                Bundle b2 = new Bundle();
                b2.putString(CLASS_ID, classId);
                intent2.putExtras(b2);
                startActivity(intent2);
                break;
            default:
                break;
        }
    }

    /**
     * 用户拉动ListView时，缩放封面图片并旋转、移动刷新图标
     */
    @Override
    public void onScroll(PullToRefreshBase<ExpandableListView> refreshView, int value, PullToRefreshBase.Mode scrollState)
    {
        switch (scrollState)
        {
            case PULL_FROM_START:
            case PULL_FROM_END:
                // During a pull either way, the cover is scaled by the negated pull value while
                // the icon rotates and moves with the raw value.
                ImageViewScaler.setScaleValueY(this, cover_iv, -value);
                refreshHelper.rotateView(value);
                refreshHelper.translateView(value);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRelease(PullToRefreshBase<ExpandableListView> refreshView, int value)
    {
        // A pull from the start comes negative; a refresh starts only when its distance reaches
        // maxOffY. A pull from the end loads more instead (onPullUpToRefresh).
        value = -value;
        // With maxOffY at 150, a pull of -200 becomes 200 and refreshes, while -100 becomes 100
        // and does nothing.
        if (value >= maxOffY)
        {
            // The same three steps as autoRefresh.
            refreshHelper.refresh();
            refresh();
            getRank();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {

    }

    /**
     * 当用户上下滑动ListView时，通过设置图片的scrollTo，实现相反的上下滑动
     * 滑动值由倍率FRACTION控制
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Parallax applies only while the header row is first visible. Past it, the cover keeps
        // its last offset.
        if (firstVisibleItem == 0)
        {
            ExpandableListView lv = refresh_lv.getRefreshableView();
            if (lv.getChildCount() != 0)
            {
                // The first child's top goes negative as the header scrolls up. The cover then
                // scrolls down by FRACTION of that, and returns to 0 at rest.
                int top = lv.getChildAt(0).getTop();
                if (top < 0)
                {
                    int scrollY = (int) (-top * FRACTION);
                    cover_iv.scrollTo(0, scrollY);
                }
                else
                {
                    cover_iv.scrollTo(0, 0);
                }
            }
        }
    }

    @Override
    public void onGroupClick(View v, int groupPosition, List<Dynamic> list, AbstractExpandableListAdapter<Dynamic> adapter, AbstractExpandableListAdapter.DataViewHolder holder)
    {
        switch (v.getId())
        {
            case com.selvabex.tieeryuan.R.id.delete_dynamic:
                // Deletion waits for confirmation in the dialog, which calls back onDeleteDynamic.
                deleteDialog.showAtCenter(list.get(groupPosition), groupPosition);
                break;
            case com.selvabex.tieeryuan.R.id.praise:
                setPraise(list.get(groupPosition).getDynamic_id(), groupPosition);
                break;
            case com.selvabex.tieeryuan.R.id.comment:
                // -1 and -1 mark a comment on the post itself, and onReply routes that to
                // setComments.
                dialog.showBottom(list.get(groupPosition), -1, -1, groupPosition);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnChildClick(View v, int groupPosition, int childPosition, List<Dynamic> list, AbstractExpandableListAdapter<Dynamic> adapter, AbstractExpandableListAdapter.DataViewHolder holder)
    {
        // The reply carries fisrtPos and secondPos, which place it in the nested structure
        // setReply reads.
        Dynamic.Replya replya = list.get(groupPosition).getChild(childPosition);
        switch (v.getId())
        {
            case com.selvabex.tieeryuan.R.id.reply_content:
                // Only the user's own replies offer deletion. Tapping someone else's reply text
                // does nothing.
                if (replya.fromName.equals(Variables.userInfo.getUsername()))
                {
                    deleteDialog.showAtCenter(replya, groupPosition);
                }
                break;
            case com.selvabex.tieeryuan.R.id.from_name:
                // Tapping either name replies to the same reply.
                dialog.showBottom(list.get(groupPosition), replya.fisrtPos, replya.secondPos, groupPosition);
                break;
            case com.selvabex.tieeryuan.R.id.to_name:
                dialog.showBottom(list.get(groupPosition), replya.fisrtPos, replya.secondPos, groupPosition);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPictureClick(View v, int groupPosition, int childPosition, List<Dynamic> list, List<Dynamic.Picture> pictureList)
    {
        //将图片的网址传送到ShowPicActivity3，查看原图
        ArrayList<String> urlList = new ArrayList<>();
        // Collects each picture's full-size URL. childPosition marks the tapped picture so the
        // viewer opens on it.
        for (Dynamic.Picture picture : pictureList)
        {
            urlList.add(picture.detailPhoto);
        }

        Intent intent = new Intent(this, ShowPicActivity3.class);
        Bundle b = new Bundle();
        b.putInt(POSITION, childPosition);
        b.putSerializable(PATH_LIST, urlList);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onReply(Dynamic dynamic, int firstPos, int secondPos, int groupPos, String content)
    {
        // A negative firstPos means a top-level comment; any other value is a reply to an existing
        // reply.
        if (firstPos < 0)
        {
            setComments(dynamic, groupPos, content);
        }
        else
        {
            setReply(dynamic, firstPos, secondPos, groupPos, content);
        }
    }

    @Override
    public void onDeleteDynamic(DeleteDialog dialog, Dynamic dynamic, int groupPos)
    {
        deleteDynamic(dynamic, groupPos);
    }

    @Override
    public void onDeleteReply(DeleteDialog dialog, Dynamic.Replya replya, int groupPos)
    {
        deleteReply(replya, groupPos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //返回码为RESULT_OK时，自动刷新
        if (resultCode == RESULT_OK)
        {
            autoRefresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

/*
 * Flattens a list of article groups into one row list for a pinned-section list view and binds
 * each row to a layout chosen by its type. The public setData turns each group into a spacer row,
 * a title row and one row per non-null article. getItemViewType, getView and the private setData
 * then pick a layout for each row, reuse recycled views and cache their child views in a holder
 * kept in the view tag. Title rows are reported as pinned and, like spacer rows, cannot be tapped.
 */
package com.dralerex.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.views.TwitterPinnedSectionListView;
import com.dralerex.app.R;
import com.dralerex.app.model.ArticleGroup;
import com.dralerex.app.model.ArticleItem;
import com.dralerex.app.utils.ImageUtil;
import com.dralerex.app.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter implements TwitterPinnedSectionListView.PinnedSectionListAdapter {
	
	/**
	 * Row types; the values double as view type ids, so they must stay between 0 and
	 * getViewTypeCount() minus one.
	 */
	public final static int TYPE_SINGLE = 0;
	public final static int TYPE_THREE = 1;
	public final static int TYPE_LONG = 2;
	public final static int TYPE_NO_PIC = 3;
	public final static int TYPE_TITLE = 4;
	private static final int TYPE_MARGIN = 5;
	
	public final static int THUMBPIC_PPT = 4;
	public final static int THUMBPIC_EXCEL = 5;
	public final static int THUMBPIC_PDF = 6;
	private Context context;
	/**
	 * Flat row list built by setData; list view positions index straight into it.
	 */
	private List<TopicItem> data;
	private LayoutInflater mInflater;
	
	private List<ArticleGroup> groupArticleList;
	public TopicAdapter(Context context){
		this.context = context;
		data = new ArrayList<TopicAdapter.TopicItem>();
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Rows are appended to whatever data already holds, so call romoveAll first to replace them.
	 * For two groups with 2 and 1 articles this adds spacer, title, article, article, spacer,
	 * title, article: seven rows, with titles at positions 1 and 5. A null list adds nothing and
	 * skips the refresh.
	 */
	public void setData(List<ArticleGroup> groupArticleList) {
		this.groupArticleList = groupArticleList;
		if (groupArticleList != null) {
			for (ArticleGroup articleGroup : groupArticleList) {
				String gName = articleGroup.getGroupName();
				data.add(new TopicItem());
				data.add(new TopicItem(gName));
				for (ArticleItem item : articleGroup.getArticleViewList()) {
					if (item != null) {
						data.add(new TopicItem(item));
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Drops every row and refreshes the list; groupArticleList keeps its last value.
	 */
	public void romoveAll(){
		data.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// TopicItem has already mapped article show types, so the value here matches a layout case
		// in getView.
		return data.get(position).type;
	};

	@Override
	public int getViewTypeCount() {
		// Must cover every id from TYPE_SINGLE to TYPE_MARGIN, six in all, because the list view
		// keeps its recycled views per type id.
		return 6;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Spacer and title rows cannot be tapped or selected; article rows fall back to
		// BaseAdapter, which enables them.
		if(getItemViewType(position) == TYPE_TITLE || getItemViewType(position) == TYPE_MARGIN){
			return false;
		}else {
			return super.isEnabled(position);
		}
	}
	
	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public TopicItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever rows are added or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		System.out.println("getView " + position + " " + convertView + " type = " + type);
		// The list view passes back a recycled view of the same type, so a layout is inflated only
		// when none is supplied; binding still runs on every call.
		if(convertView == null){
			
			switch(type){
				case TYPE_SINGLE:
					convertView = mInflater.inflate(R.layout.article_item_single, null);
					break;
				case TYPE_THREE:
					convertView = mInflater.inflate(R.layout.article_item_three_img, null);
					break;
				case TYPE_LONG:
					convertView = mInflater.inflate(R.layout.article_item_long, null);
					break;
				case TYPE_NO_PIC:
					convertView = mInflater.inflate(R.layout.article_item_null_pic,null);
					break;
				case TYPE_TITLE:
					convertView = mInflater.inflate(R.layout.article_item_group_main_title,null);
					break;
				case TYPE_MARGIN:
					convertView = mInflater.inflate(R.layout.topic_title_margin,null);
					break;
				default:
					// Reached only by a type outside 0 to 5, for example an article whose showType
					// is negative, since TopicItem keeps such values unchanged.
					throw new RuntimeException("类型错误，错误类型：" + type);
			}
		}
		setData(convertView,type,position);
		return convertView;
	}
	
	/**
	 * Each branch reads its holder from the view tag and builds it on first use, so child lookups
	 * happen once per inflated view. Spacer rows need no binding. Article rows read articleItem,
	 * which only the article constructor of TopicItem sets.
	 */
	private void setData(View view,int type,int position){
		TopicItem topicData = data.get(position);
		if(type == TYPE_SINGLE){
			SingleImgHolder single = (SingleImgHolder) view.getTag();
			if(single == null){
				single = new SingleImgHolder();
				single.image = (ImageView) view.findViewById(R.id.image);
				single.title = (TextView) view.findViewById(R.id.title);
				single.subTitle = (TextView) view.findViewById(R.id.subTitle);
				single.time = (TextView) view.findViewById(R.id.time);
				single.articleTag = (TextView) view.findViewById(R.id.articleTag);
				view.setTag(single);
			}
			// Only the first thumbnail is used; without any, the loader still runs with no address
			// and the single-image default drawable.
			if(topicData.articleItem.thumbPic != null && topicData.articleItem.thumbPic.length > 0){
				ImageUtil.load(context, topicData.articleItem.thumbPic[0],  R.drawable.default_single, single.image);
			}else{
				ImageUtil.load(context, "", R.drawable.default_single, single.image);
			}
			// The label is hidden for a null or empty showTag, so a recycled row does not keep a
			// previous article's label visible.
			if(topicData.articleItem.showTag != null && topicData.articleItem.showTag.length() > 0){
				single.articleTag.setText(topicData.articleItem.showTag);
				single.articleTag.setVisibility(View.VISIBLE);
			}else {
				single.articleTag.setVisibility(View.GONE);
			}
			single.title.setText(topicData.articleItem.title);
			single.subTitle.setText(topicData.articleItem.subtitle);
			single.time.setText(topicData.articleItem.time);
		}else if(type == TYPE_THREE){
			ThreeImgHolder threeImgHolder = (ThreeImgHolder) view.getTag();
			if(threeImgHolder == null){
				threeImgHolder = new ThreeImgHolder();
				threeImgHolder.title = (TextView) view.findViewById(R.id.title);
				threeImgHolder.imageFirst = (SmartImageView) view.findViewById(R.id.imageFirst);
				threeImgHolder.imageSecond = (SmartImageView) view.findViewById(R.id.imageSecond);
				threeImgHolder.imageThird = (SmartImageView) view.findViewById(R.id.imageThird);
				// The ratio is set once, when the holder is built, and stays with the recycled
				// view.
				threeImgHolder.imageFirst.setRatio(1.618f);
				threeImgHolder.imageSecond.setRatio(1.618f);
				threeImgHolder.imageThird.setRatio(1.618f);
				threeImgHolder.articleTag = (TextView) view.findViewById(R.id.articleTag);
				threeImgHolder.time = (TextView) view.findViewById(R.id.time);
				view.setTag(threeImgHolder);
			}
			threeImgHolder.title.setText(topicData.articleItem.title);
			threeImgHolder.time.setText(topicData.articleItem.time);
			if(topicData.articleItem.showTag != null && topicData.articleItem.showTag.length() > 0){
				threeImgHolder.articleTag.setText(topicData.articleItem.showTag);
				threeImgHolder.articleTag.setVisibility(View.VISIBLE);
			}else{
				threeImgHolder.articleTag.setVisibility(View.GONE);
			}
			// Exactly three thumbnails are needed; any other count, even two or four, leaves all
			// three slots on the default drawable.
			if(topicData.articleItem.thumbPic != null && topicData.articleItem.thumbPic.length == 3){
				ImageUtil.load(context, topicData.articleItem.thumbPic[0],  R.drawable.default_three, threeImgHolder.imageFirst);
				ImageUtil.load(context, topicData.articleItem.thumbPic[1],  R.drawable.default_three, threeImgHolder.imageSecond);
				ImageUtil.load(context, topicData.articleItem.thumbPic[2],  R.drawable.default_three, threeImgHolder.imageThird);
			}else{
				ImageUtil.load(context, "", R.drawable.default_three, threeImgHolder.imageFirst);
				ImageUtil.load(context, "", R.drawable.default_three, threeImgHolder.imageSecond);
				ImageUtil.load(context, "", R.drawable.default_three, threeImgHolder.imageThird);
			}
		}else if(type == TYPE_LONG){
			TotalImgHolder totalImgHolder = (TotalImgHolder) view.getTag();
			if(totalImgHolder == null){
				totalImgHolder = new TotalImgHolder();
				totalImgHolder.imageTotal = (ImageView) view.findViewById(R.id.imageTotal);
				totalImgHolder.title = (TextView) view.findViewById(R.id.title);
				totalImgHolder.time = (TextView) view.findViewById(R.id.time);
				view.setTag(totalImgHolder);
			}
			totalImgHolder.time.setText(topicData.articleItem.time);
			totalImgHolder.title.setText(topicData.articleItem.title);
			((SmartImageView)totalImgHolder.imageTotal).setRatio(3f);
			// Exactly one thumbnail is needed; none or several show the default drawable.
			if(topicData.articleItem.thumbPic != null && topicData.articleItem.thumbPic.length == 1){
				ImageUtil.load(context, topicData.articleItem.thumbPic[0],  R.drawable.default_long, totalImgHolder.imageTotal);
			}else{
				ImageUtil.load(context, "", R.drawable.default_long, totalImgHolder.imageTotal);
			}
		}else if(type == TYPE_TITLE){
			TitleHolder titleHolder = (TitleHolder) view.getTag();
			if(titleHolder == null){
				titleHolder = new TitleHolder();
				titleHolder.titleText = (TextView) view.findViewById(R.id.sectionTitle);
				view.setTag(titleHolder);
			}
			// title is set only by the title constructor of TopicItem.
			titleHolder.titleText.setText(topicData.title);
		}
	}
	
	private abstract class HolderBase{
		public int type;
	}
	
	private class SingleImgHolder extends HolderBase{
		public ImageView image;
		public TextView title;
		public TextView subTitle;
		public TextView time;
		public TextView articleTag;
		
		public SingleImgHolder(){
			type = 0;
		}
	}
	
	private class ThreeImgHolder extends HolderBase{
		public SmartImageView imageFirst;
		public SmartImageView imageSecond;
		public SmartImageView imageThird;
		public TextView title;
		public TextView articleTag;
		public TextView time;
		
		public ThreeImgHolder(){
			type = 1;
		}
	}
	
	private class TotalImgHolder extends HolderBase{
		public ImageView imageTotal;
		public TextView title;
		public TextView time;
		
		public TotalImgHolder(){
			type = 2;
		}
	}
	
	private class NullImgHolder extends HolderBase{
		public TextView title;
		public TextView time;
		
		public NullImgHolder(){
			type = 3;
		}
	}
	
	private class TitleHolder extends HolderBase{
		public TextView titleText;
	}

	/**
	 * One row of the flat list: a spacer, a group title or an article, told apart by type.
	 */
	public class TopicItem{
		public int type;
		public int subType;
		public String title;
		public ArticleItem articleItem;
		
		public TopicItem(String title){
			this.title = title;
			type = TYPE_TITLE;
		}
		
		public TopicItem(){
			type = TYPE_MARGIN;
		}
		
		public TopicItem(ArticleItem articleItem) {
			this.articleItem = articleItem;
			// Show types 0 to 2 map directly to TYPE_SINGLE, TYPE_THREE and TYPE_LONG. Any larger
			// value is shown as a single-image row and kept in subType, so show type 3 becomes
			// TYPE_SINGLE rather than TYPE_NO_PIC. A null articleItem would throw here, which is
			// why setData drops null articles before calling this.
			type = articleItem.showType;
			if(type > 2){
				type = TYPE_SINGLE;
				subType = articleItem.showType;
			}
		}
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only title rows stay stuck at the top of the pinned-section list view while their
		// section scrolls.
		return viewType == TYPE_TITLE;
	}
}

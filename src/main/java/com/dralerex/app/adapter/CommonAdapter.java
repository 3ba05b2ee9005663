/*
 * Backs a news-style ListView with a flat list of TopicItem rows of six kinds: group titles, four
 * article layouts and a read-more link. setData expands each ListBlock into a title row, its
 * article rows and a read-more row, while add appends article rows only. Both collect the new
 * article ids and pass them, with the shared viewedArticles set, to ArticleViewedDao. getView
 * later reads that set to colour the titles of read articles. getView inflates a layout by row
 * type, and setData(View, ...) caches a per-type holder in the view tag before binding the row's
 * fields.
 */
package com.dralerex.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerex.app.R;
import com.dralerex.app.db.dao.ArticleViewedDao;
import com.dralerex.app.model.ArticleItem;
import com.dralerex.app.model.ListBlock;
import com.dralerex.app.utils.ActivityJumpTool;
import com.dralerex.app.utils.FontUtils;
import com.dralerex.app.utils.ImageUtil;
import com.dralerex.app.widget.SmartImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonAdapter extends BaseAdapter{
	
	/**
	 * Row type values run 0..5 and are used directly as ListView view types, so they must stay
	 * below getViewTypeCount.
	 */
	public static final int TYPE_SINGLE = 0;
	public static final int TYPE_THREE = 1;
	public static final int TYPE_LONG = 2;
	public static final int TYPE_NO_PIC = 3;
	public static final int TYPE_TITLE = 4;
	public static final int TYPE_READ_MORE = 5;

	//缩略图的类型
	public static final int THUMBPIC_PPT = 4;
	public static final int THUMBPIC_EXCEL = 5;
	public static final int THUMBPIC_PDF = 6;
	
	private Activity context;
	private LayoutInflater mInflater;
	/**
	 * Display order equals list order; every add and setData call appends, and only romoveAll
	 * empties it.
	 */
	private List<TopicItem> data;
	private boolean showFontColor;
	
	/**
	 * Holds the last list given to setData; rows are built from it at that moment and are not
	 * rebuilt from this field later.
	 */
	private List<ListBlock> listBlocks;
	/**
	 * Ids of articles treated as read; filled through the DAO and through temporaryReading, and
	 * checked on every bind to choose the title colour.
	 */
	private Set<String> viewedArticles;

	/**
	 * Both title colours are resolved once here, so setData does no resource lookups while
	 * scrolling.
	 */
	private int titleViewedFont;
	private int titleFont;
	public void setShowFontColor(boolean showFontColor) {
		this.showFontColor = showFontColor;
	}
	public CommonAdapter(Activity context) {
		this.context = context;
		data = new ArrayList<CommonAdapter.TopicItem>();
		mInflater = LayoutInflater.from(context);
		
		viewedArticles = new HashSet<String>();
		titleViewedFont = context.getResources().getColor(
				R.color.titleviewed);
		titleFont = context.getResources().getColor(R.color.titlefont);
	}
	/**
	 * Null entries in the array are skipped, and a null array changes nothing and triggers no
	 * refresh.
	 */
	public void add(ArticleItem[] articleItems) {
		if (articleItems != null) {
			List<String> ids = new ArrayList<String>();
			for (ArticleItem articleItem : articleItems) {
				if (articleItem != null) {
					TopicItem item = new TopicItem(articleItem);
					ids.add(articleItem.id);
					data.add(item);
				}
			}
			findViewedArticles(ids);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Marks an article read in memory only and does not call notifyDataSetChanged, so the colour
	 * change shows the next time that row is bound.
	 */
	public void temporaryReading(String id) {
		viewedArticles.add(id);
	}
	
	/**
	 * Appends rather than replaces, so call romoveAll first to avoid duplicate rows. Example: one
	 * block with two articles adds four rows: title, article, article, read-more.
	 */
	public void setData(List<ListBlock> groupArticleList) {
		this.listBlocks = groupArticleList;
		if (groupArticleList != null) {
		List<String> ids = new ArrayList<String>();
		for (ListBlock articleGroup : groupArticleList) {
			String gName = articleGroup.getName();
			data.add(new TopicItem(gName));
			
			for (ArticleItem item : articleGroup.getList()) {
				if (item != null) {
					ids.add(item.id);
					data.add(new TopicItem(item));
				}
			}
			//添加阅读更多
			data.add(new TopicItem(articleGroup.getAction(), 0));
		}
		findViewedArticles(ids);
		notifyDataSetChanged();
		}
	}
	
	/**
	 * A new DAO is created on each call; it receives the same set instance that getView reads.
	 */
	private void findViewedArticles(List<String> ids) {
		ArticleViewedDao dao = new ArticleViewedDao(context);
		dao.viewedArticles(viewedArticles, ids);
	}
	public void romoveAll() {
		data.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		TopicItem item = data.get(position);
		return item.type;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct TYPE_ values (0..5) so that each value returned by
		// getItemViewType is valid.
		return 6;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Title and read-more rows cannot be selected as list items; the read-more row handles
		// taps through its own click listener instead.
		if (getItemViewType(position) == TYPE_TITLE ||
				getItemViewType(position) == TYPE_READ_MORE) {
			return false;
		}
		return super.isEnabled(position);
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
		// The position serves as the id, so ids change whenever rows are inserted before an item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int type = getItemViewType(position);
		System.out.println("getView "
				+ position + " "
				+ convertView + " type = "
				+ type);

		// A layout is inflated only for a new view; a recycled convertView comes from a row of the
		// same view type, so its layout already matches.
		if (convertView == null) {
			switch (type) {
			case TYPE_SINGLE:
				convertView = mInflater.inflate(
						R.layout.article_item_single, null);
				break;

			case TYPE_THREE:
				convertView = mInflater.inflate(
						R.layout.article_item_three_img, null);
				break;

			case TYPE_LONG:
				convertView = mInflater.inflate(
						R.layout.article_item_long, null);
				break;
				
			case TYPE_NO_PIC:
				convertView = mInflater.inflate(
						R.layout.article_item_null_pic, null);
				break;
			case TYPE_TITLE:
				convertView = mInflater.inflate(
						R.layout.article_item_group_main_title, null);
				
				break;
			case TYPE_READ_MORE:
				convertView = mInflater.inflate(
						R.layout.article_item_block_margin, null);
				
				break;
				
			default:
				// Reached for an article whose showType is negative, since only values above 3
				// are mapped to TYPE_SINGLE.
				throw new RuntimeException("类型错误");
			}

		}

		// Binding is delegated for both new and recycled views; the holder is created lazily on
		// the first bind of each view.
		setData(convertView, type, position);
		return convertView;
	}

	/**
	 * Each branch reads its holder from the view tag, building it on the first bind, then
	 * overwrites every field it shows so that values left from a recycled row are replaced.
	 */
	private void setData(final View view, final int type, final int position) {

		final TopicItem topicData = data.get(position);

		if (type == TYPE_SINGLE) {
			SingleImgHolder holder = (SingleImgHolder) view.getTag();
			if (holder == null) {
				holder = new SingleImgHolder();
				holder.image = (ImageView) view.findViewById(R.id.image);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.subTitle = (TextView) view
						.findViewById(R.id.subTitle);
				holder.time = (TextView) view.findViewById(R.id.time);
				holder.articleTag = (TextView) view.findViewById(R.id.articleTag);
				view.setTag(holder);
			}

			// Only the first thumbnail is used. With none, load is called with an empty URL and
			// the same placeholder drawable.
			if (topicData.articleItem.thumbPic != null && topicData.articleItem.thumbPic.length > 0) {
				ImageUtil.load(context, topicData.articleItem.thumbPic[0],
						R.drawable.default_single, holder.image);
			} else {
				ImageUtil.load(context, "",
						R.drawable.default_single, holder.image);
			}

			if (showFontColor) {
				holder.title.setText(FontUtils
						.setFontColor(topicData.articleItem.title));
				holder.subTitle.setText(FontUtils
						.setFontColor(topicData.articleItem.subtitle));
			} else {
				holder.title.setText(topicData.articleItem.title);
				holder.subTitle.setText(topicData.articleItem.subtitle);
			}
			// In this layout the read colour is applied whether or not highlighting is on.
			if (viewedArticles.contains(topicData.articleItem.id)) {
				holder.title.setTextColor(titleViewedFont);
			} else {
				holder.title.setTextColor(titleFont);
			}
			//设置阅读标签
			if (topicData.articleItem.showTag != null && topicData.articleItem.showTag.length() > 0) {
				holder.articleTag.setText(topicData.articleItem.showTag);
				holder.articleTag.setVisibility(View.VISIBLE);
			} else {
				holder.articleTag.setVisibility(View.GONE);
			}
			holder.time.setText(topicData.articleItem.time);
		} else if (type == TYPE_THREE) {
			ThreeImgHolder holder = (ThreeImgHolder) view.getTag();
			if (holder == null) {
				holder = new ThreeImgHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.imageFirst = (SmartImageView) view
						.findViewById(R.id.imageFirst);
				holder.imageSecond = (SmartImageView) view
						.findViewById(R.id.imageSecond);
				holder.imageThird = (SmartImageView) view
						.findViewById(R.id.imageThird);
				holder.imageFirst.setRatio(1.618f);
				holder.imageSecond.setRatio(1.618f);
				holder.imageThird.setRatio(1.618f);
				holder.articleTag = (TextView) view.findViewById(R.id.articleTag);
				holder.time = (TextView) view.findViewById(R.id.time);
				view.setTag(holder);
			}

			if (showFontColor) {
				holder.title.setText(FontUtils
						.setFontColor(topicData.articleItem.title));
			} else {
				holder.title.setText(topicData.articleItem.title);
				if (viewedArticles.contains(topicData.articleItem.id)) {
					holder.title.setTextColor(titleViewedFont);
				} else {
					holder.title.setTextColor(titleFont);
				}
			}
			//设置阅读标签
			if (topicData.articleItem.showTag != null && topicData.articleItem.showTag.length() > 0) {
				holder.articleTag.setText(topicData.articleItem.showTag);
				holder.articleTag.setVisibility(View.VISIBLE);
			} else {
				holder.articleTag.setVisibility(View.GONE);
			}
			holder.time.setText(topicData.articleItem.time);
			// Images are loaded only when there are exactly three thumbnails; any other count, for
			// example two, sends all three views to the placeholder call.
			if (topicData.articleItem.thumbPic != null && topicData.articleItem.thumbPic.length == 3) {
				
				ImageUtil.load(context, topicData.articleItem.thumbPic[0],
						R.drawable.default_three, holder.imageFirst);
				ImageUtil.load(context, topicData.articleItem.thumbPic[1],
						R.drawable.default_three, holder.imageSecond);
				ImageUtil.load(context, topicData.articleItem.thumbPic[2],
						R.drawable.default_three, holder.imageThird);
			} else {
				ImageUtil.load(context, "",
						R.drawable.default_three, holder.imageFirst);
				ImageUtil.load(context, "",
						R.drawable.default_three, holder.imageSecond);
				ImageUtil.load(context, "",
						R.drawable.default_three, holder.imageThird);
			}

		} else if (type == TYPE_LONG) {
			TotalImgHolder holder = (TotalImgHolder) view.getTag();
			if (holder == null) {
				holder = new TotalImgHolder();
				holder.imageTotal = (ImageView) view
						.findViewById(R.id.imageTotal);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.time = (TextView) view.findViewById(R.id.time);
				view.setTag(holder);
			}
			holder.time.setText(topicData.articleItem.time);
			if (showFontColor) {
				holder.title.setText(FontUtils
						.setFontColor(topicData.articleItem.title));
			} else {
				if (viewedArticles.contains(topicData.articleItem.id)) {
					holder.title.setTextColor(titleViewedFont);
				} else {
					holder.title.setTextColor(titleFont);
				}
				holder.title.setText(topicData.articleItem.title);
			}
			((SmartImageView) holder.imageTotal).setRatio(3f);
			// Exactly one thumbnail is required here; zero or several thumbnails fall to the
			// placeholder call.
			if (topicData.articleItem.thumbPic != null && topicData.articleItem.thumbPic.length == 1) {
				ImageUtil.load(context, topicData.articleItem.thumbPic[0],
						R.drawable.default_long, holder.imageTotal);
			} else {
				ImageUtil.load(context, "",
						R.drawable.default_long, holder.imageTotal);
			}
		} else if (type == TYPE_NO_PIC) {
			NullImgHolder holder = (NullImgHolder) view.getTag();
			if (holder == null) {
				holder = new NullImgHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.time = (TextView) view.findViewById(R.id.time);
				view.setTag(holder);
			}
			// This layout sets the title and the time only; no read colour and no tag are applied.
			holder.title.setText(topicData.articleItem.title);
			holder.time.setText(topicData.articleItem.time);
		} else if (type == TYPE_TITLE) {
			TitleHolder holder = (TitleHolder) view.getTag();
			if (holder == null) {
				holder = new TitleHolder();
				holder.titleText = (TextView) view.findViewById(R.id.sectionTitle);
				view.setTag(holder);
			}
			holder.titleText.setText(topicData.title);
		} else if (type == TYPE_READ_MORE) {
			//阅读更多
			View readMoreView = view.findViewById(R.id.readMore);
			// A new listener is attached on every bind, so a recycled view always opens the action
			// of the row it currently shows.
			readMoreView.setVisibility(View.VISIBLE);
			readMoreView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					ActivityJumpTool.startActivity(CommonAdapter.this.context,
							topicData.action, intent);
				}
			});
		}
	}


	private class SingleImgHolder extends HolderBase {
		public SingleImgHolder() {
			type = TYPE_SINGLE;
		}

		public ImageView image;
		public TextView subTitle;
		public TextView time;
		public TextView articleTag;
	}

	private class ThreeImgHolder extends HolderBase {
		public ThreeImgHolder() {
			type = TYPE_THREE;
		}

		public SmartImageView imageFirst;
		public SmartImageView imageSecond;
		public SmartImageView imageThird;
		public TextView time;
		public TextView articleTag;
	}

	private class TotalImgHolder extends HolderBase {
		public TotalImgHolder() {
			type = TYPE_LONG;
		}

		public ImageView imageTotal;
		public TextView time;
	}

	private class NullImgHolder extends HolderBase {
		public NullImgHolder() {
			type = TYPE_NO_PIC;
		}
		public TextView time;
	}
	private class TitleHolder extends HolderBase {

		public TextView titleText;
	}
	
	/**
	 * Lets every holder share the title field; TitleHolder never sets type, so its value stays 0.
	 */
	public abstract class HolderBase {
		public int type;
		public TextView title;
	}
	
	/**
	 * Exactly one constructor applies to each row kind: group title, article, or read-more link.
	 * Only the fields matching that kind are set.
	 */
	public class TopicItem {

		public int type;
		public int subType;
		public ArticleItem articleItem;
		public String title;
		public String action;

		public TopicItem(String groupName) {
			title = groupName;
			type = TYPE_TITLE;
		}
		
		public TopicItem(ArticleItem articleItem) {
			this.articleItem = articleItem;
			// showType above 3 (a document thumbnail) shows as a single-image row and is kept in
			// subType. Lower values are used directly as the row type, so 0..3 map to SINGLE,
			// THREE, LONG and NO_PIC.
			if (articleItem.showType > TYPE_NO_PIC) {
				type = TYPE_SINGLE;
				subType = articleItem.showType;
			} else {
				type = articleItem.showType;
			}
		}
		
		/**
		 * The int parameter sets no field; it only tells this constructor apart from the
		 * single-String title constructor.
		 */
		public TopicItem(String action, int actionFlag) {
			this.action = action;
			type = TYPE_READ_MORE;
		}
	}


}

/*
 * Fills one recycled feed row from either a DynamicInfo or a BookListInfo entry, sharing a single
 * layout between the two. The constructor looks up every child view once, routes the row and its
 * action views through one shared click handler, and sets up the image grid and the two video
 * covers. bindView then stores the entry and its flags, tags the clickable views with position and
 * click type, and shows, hides and fills views for that entry. The shared handler reads the stored
 * entry and flags, so its filtering only reflects the current row after bindView has run. The
 * nested ImagesAdapter and ImagesViewHolder form a separate list of rounded square thumbnails that
 * each pass their own URL to PluginRely.jump.
 */
package com.selmero.reader.group.dynamic.hodler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.selmero.reader.dao.UserDataManager;
import com.selmero.reader.dao.bean.CommentUser;
import com.selmero.reader.global.image.GlideLoader;
import com.selmero.reader.global.rely.PluginRely;
import com.selmero.reader.group.R;
import com.selmero.reader.group.dynamic.fragment.DynamicFragment;
import com.selmero.reader.group.model.DynamicInfo;
import com.selmero.reader.group.ui.SquareImageView;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.model.bean.BookListInfo;
import com.selmero.reader.model.bean.VideoInfo;
import com.selmero.reader.ui.adapter.BaseListAdapter;
import com.selmero.reader.ui.adapter.BaseListViewHolder;
import com.selmero.reader.ui.drawable.HornColorDrawable;
import com.selmero.reader.ui.widget.FilletImageView;
import com.selmero.reader.ui.widget.GridImageView;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class ViewHolder1 extends RecyclerView.ViewHolder {

	/**
	 * The entry from the last bindView call; the click handler checks its type to decide whether a
	 * tap on the row body is passed on.
	 */
	private Object data;
	private boolean isLike;
	private final View.OnClickListener onItemClickListener;
	private final View mVVLine;

	private ImageView mIvIcon;
	private TextView mTvTxt1;
	private TextView mTvTxt3;
	private TextView mTvTxt2;
	private TextView mBtTxt4;

	private TextView mTvTxtContent;
	private TextView mTvTxtContent1;
	private RelativeLayout mIvImgContent;
	private ImageView mIvIcon1;
	private TextView mTvTxtTitle;
	private TextView mTvTxtTitle1;

	private LinearLayout mBtRoot;
	private RelativeLayout mBtContent1;
	private IconView mBtImg1;
	private TextView mBtTxt1;
	private RelativeLayout mBtContent3;
	private IconView mBtImg3;
	private TextView mBtTxt3;
	private RelativeLayout mBtContent2;
	private IconView mBtImg2;
	private TextView mBtTxt2;
	private ImagesAdapter imagesAdapter;
	/**
	 * Set on every bind; for a BookListInfo row it controls both whether the action bar is shown
	 * and whether a tap on the row body reaches the outer listener.
	 */
	private boolean isComments;

	private GridImageView<String, ImageView> mGridImages;

	private LinearLayout mHead;

	private RelativeLayout mHead1;
	private ImageView mIvIcon2;
	private TextView mTvTxt21;
	private TextView mTvTxt22;
	private TextView mTvTxt23;
	private TextView mBtTxt24;

	/**
	 * Pop-up menu holding the delete button; bindView hides it each time so a menu left open does
	 * not carry over to a recycled row.
	 */
	private LinearLayout mLLMoreRoot;
	private LinearLayout mBtDelete;

	public ViewHolder1(View itemView, View.OnClickListener onItemClickListener) {
		super(itemView);
		this.onItemClickListener = onItemClickListener;
		mHead = itemView.findViewById(R.id.ll_head);
		mVVLine = itemView.findViewById(R.id.v_v_line);
		mIvIcon = itemView.findViewById(R.id.iv_icon);
		mTvTxt1 = itemView.findViewById(R.id.tv_txt1);
		mTvTxt3 = itemView.findViewById(R.id.tv_txt3);
		mTvTxt2 = itemView.findViewById(R.id.tv_txt2);
		mBtTxt4 = itemView.findViewById(R.id.bt_txt4);

		mHead1 = itemView.findViewById(R.id.ll_head1);
		mIvIcon2 = itemView.findViewById(R.id.iv_icon_2);
		mTvTxt21 = itemView.findViewById(R.id.tv_txt_21);
		mTvTxt22 = itemView.findViewById(R.id.tv_txt_22);
		mTvTxt23 = itemView.findViewById(R.id.tv_txt_23);
		mBtTxt24 = itemView.findViewById(R.id.bt_txt_24);

		mLLMoreRoot = itemView.findViewById(R.id.ll_more_root);
		mBtDelete = itemView.findViewById(R.id.bt_delete);
		mTvTxtContent = itemView.findViewById(R.id.tv_txt_content);
		mIvImgContent = itemView.findViewById(R.id.iv_img_content);
		mTvTxtContent1 = itemView.findViewById(R.id.tv_txt_content1);
		mGridImages = itemView.findViewById(R.id.grid_images);
		mIvIcon1 = itemView.findViewById(R.id.iv_icon1);
		mTvTxtTitle = itemView.findViewById(R.id.tv_txt_title);
		mTvTxtTitle1 = itemView.findViewById(R.id.tv_txt_title1);
		mBtRoot = itemView.findViewById(R.id.bt_root);
		mBtContent1 = itemView.findViewById(R.id.bt_content1);
		mBtImg1 = itemView.findViewById(R.id.bt_img1);
		mBtTxt1 = itemView.findViewById(R.id.bt_txt1);
		mBtContent3 = itemView.findViewById(R.id.bt_content3);
		mBtImg3 = itemView.findViewById(R.id.bt_img3);
		mBtTxt3 = itemView.findViewById(R.id.bt_txt3);
		mBtContent2 = itemView.findViewById(R.id.bt_content2);
		mBtImg2 = itemView.findViewById(R.id.bt_img2);
		mBtTxt2 = itemView.findViewById(R.id.bt_txt2);
		// One handler shared by the row, the action buttons, the delete views and the video
		// covers; the outer listener tells them apart only through the tags bindView sets on each
		// view.
		View.OnClickListener clickListener = v -> {
			// An open "more" menu swallows the click, except for its delete button
			if (mLLMoreRoot.getVisibility() == View.VISIBLE) {
				mLLMoreRoot.setVisibility(View.GONE);
				if (v != mBtDelete) {
					return;
				}
			}
			// A tap on the row body of a BookListInfo entry is dropped unless comments are
			// enabled; every other tap goes on to the outer listener when one was given.
			if (v == itemView) {
				if (data instanceof BookListInfo) {
					if (!isComments) {
						return;
					}
				}
			}
			if (onItemClickListener != null) {
				onItemClickListener.onClick(v);
			}
		};
		itemView.setOnClickListener(clickListener);
		mBtContent1.setOnClickListener(clickListener);
		mBtContent3.setOnClickListener(clickListener);
		mBtTxt4.setOnClickListener(clickListener);
		// The grid uses a dp_5 corner radius and margin and a maximum length of 9, with the add
		// cell turned off; the callback below builds and fills its cells.
		mGridImages.setRadii(itemView.getResources().getDimensionPixelSize(R.dimen.dp_5)).setMaxLength(9).set9(false)
				.setShowAdd(false).setMargin(itemView.getResources().getDimensionPixelSize(R.dimen.dp_5))
				.setOnViewCallback(new GridImageView.OnViewCallback<ImageView, String>() {
					@Override
					public ImageView call() {
						ImageView imageView = new ImageView(itemView.getContext());
						imageView.setOnClickListener(v -> {
							Intent intent = new Intent();
                        List<String> images = mGridImages.getImages();
                        intent.putExtra("urls", (Serializable) images);
                        // List.indexOf returns the first match, so if the same URL appears twice,
                        // tapping the second copy still reports the first copy's index.
                        intent.putExtra("showIndex", images.indexOf(v.getTag()));
                        PluginRely.jump(112, intent);
                    });
                    return imageView;
                }

				@Override
				public void bindV(ImageView imageView, String url, int index, int size) {
					// A lone image is fitted whole, while images in a larger set are cropped to
					// fill their cell; for example index 0 of size 1 gets FIT_CENTER, and index 0
					// of size 3 gets CENTER_CROP.
					if (index == 0 && size == 1) {
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					} else {
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					// The tag has to be the exact URL string, since the cell's click handler looks
					// it up in the grid's list with indexOf.
					imageView.setTag(url);
                    GlideLoader.setCover(imageView, url);
                }

                // No add cell is built because the grid is set up with setShowAdd(false).
                public View callAdd() {
                    return null;
                }
            });

        mBtTxt24.setOnClickListener(clickListener);

		// Toggles the pop-up menu; the first tap opens it and the next tap closes it, and while it
		// is open the shared handler swallows other taps on this row.
		mBtTxt24.setOnClickListener(v -> mLLMoreRoot.setVisibility(mLLMoreRoot.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
        mBtDelete.setOnClickListener(clickListener);

        int fillColor = ContextCompat.getColor(itemView.getContext(), R.color.app_theme2_color);
        int strokeColor = ContextCompat.getColor(itemView.getContext(), R.color.segment_line_color);
        int dp15 = itemView.getResources().getDimensionPixelSize(R.dimen.dp_15);
        // The menu background is a HornColorDrawable drawn with the theme fill colour, the divider
        // stroke colour, a width argument of 2 and the dp_15 size.
        mLLMoreRoot.setBackground(new HornColorDrawable(fillColor, strokeColor, 2, dp15));

         videoContent = itemView.findViewById(R.id.video_content);
         videoRoot1 = itemView.findViewById(R.id.video_root1);
         videoCover1 = itemView.findViewById(R.id.fillet_image1);
         videoStar1 = itemView.findViewById(R.id.tv_star1);
         videoTime1 = itemView.findViewById(R.id.tv_time1);
         videoRoot2 = itemView.findViewById(R.id.video_root2);
         videoCover2 = itemView.findViewById(R.id.fillet_image2);
         videoStar2 = itemView.findViewById(R.id.tv_star2);
         videoTime2 = itemView.findViewById(R.id.tv_time2);
        // The two covers are set to different aspect ratios, with all four corners rounded; their
        // tags are set only in bindView when the entry has a video.
        videoCover1.setAspectRatio(1.777f);
        videoCover1.setFillet(new boolean[]{true, true, true, true});
        videoCover1.setOnClickListener(clickListener);
        videoCover2.setAspectRatio(0.75f);
        videoCover2.setFillet(new boolean[]{true, true, true, true});
        videoCover2.setOnClickListener(clickListener);
    }

    /**
     * Rebinds every view that differs between entries, because the holder may last have shown
     * either kind; isMaster affects only BookListInfo rows, and position is written into view tags
     * for the outer listener.
     */
    public void bindView(Object data, int position, boolean isMaster, boolean isComments, boolean isLike) {
        this.data = data;
        this.isComments = isComments;
        this.isLike = isLike;
        // Closes any menu left open by the previous item shown in this holder.
        mLLMoreRoot.setVisibility(View.GONE);
        // Each clickable view carries its row position and a click type, for example the delete
        // menu button and the top-right button both carry clickType_delete.
        itemView.setTag(R.id.dynamic_item_position, position);
        itemView.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_item);
        mBtContent3.setTag(R.id.dynamic_item_position, position);
        mBtContent3.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_star);

        mBtContent1.setTag(R.id.dynamic_item_position, position);
        mBtContent1.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_share);

        mBtTxt4.setTag(R.id.dynamic_item_position, position);
        mBtTxt4.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_delete);

        mBtDelete.setTag(R.id.dynamic_item_position, position);
        mBtDelete.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_delete);


        if (data instanceof DynamicInfo) {
            // A recycled holder may have shown a book-list item, so the parts that branch hides or
            // shows are put back to this item's layout.
            mBtRoot.setVisibility(View.VISIBLE);
            mHead.setVisibility(View.VISIBLE);
            mHead1.setVisibility(View.GONE);
            mIvImgContent.setVisibility(View.VISIBLE);
            mGridImages.setVisibility(View.GONE);
            videoContent.setVisibility(View.GONE);
            mBtTxt1.setVisibility(View.VISIBLE);
            DynamicInfo info = (DynamicInfo) data;
            CommentUser author = info.getAuthor();
            // The top-right button, tagged for deletion, is shown only when the post's author id
            // equals the signed-in user's id; with no author a fixed name is shown and the button
            // stays hidden.
            if (author != null) {
                GlideLoader.setCoverCircle(mIvIcon, author.getAvatar());
                mTvTxt1.setText(StringUtil.userName(8, author.getNickName()));
                if (author.getId().longValue() == UserDataManager.getInstance().getUserId()) {
                    mBtTxt4.setVisibility(View.VISIBLE);
                } else {
                    mBtTxt4.setVisibility(View.GONE);
                }
            } else {
                GlideLoader.setCoverCircle(mIvIcon, null);
                mTvTxt1.setText("未知");
                mBtTxt4.setVisibility(View.GONE);
            }

            // Recommend values 1, 2 and 3 each show a fixed label; any other value, such as 0,
            // hides the label.
            int recommend = info.getRecommend();
            if (recommend == 1) {
                mTvTxt3.setVisibility(View.VISIBLE);
                mTvTxt3.setText("推荐");
            } else if (recommend == 2) {
                mTvTxt3.setVisibility(View.VISIBLE);
                mTvTxt3.setText("一般");
            } else if (recommend == 3) {
                mTvTxt3.setVisibility(View.VISIBLE);
                mTvTxt3.setText("不行");
            } else {
                mTvTxt3.setVisibility(View.GONE);
            }
            mTvTxt2.setText(info.getTime());

            if (TextUtils.isEmpty(info.getContent())) {
                mTvTxtContent.setVisibility(View.GONE);
            } else {
                mTvTxtContent.setVisibility(View.VISIBLE);
                mTvTxtContent.setText(info.getContent());
            }
            // The divider line is shown only together with the chapter excerpt, so an empty
            // excerpt hides both.
            if (TextUtils.isEmpty(info.getChapterContent())) {
                mTvTxtContent1.setVisibility(View.GONE);
                mVVLine.setVisibility(View.GONE);
            } else {
                mTvTxtContent1.setVisibility(View.VISIBLE);
                mVVLine.setVisibility(View.VISIBLE);
                mTvTxtContent1.setText(info.getChapterContent());
            }

            GlideLoader.setBookCover(mIvIcon1, info.getBookCoverUrl());
            mTvTxtTitle.setText(info.getBookName());
            mTvTxtTitle1.setText(info.getBookAuthors());
            // A zero count shows a fixed word instead of a number; for example 0 shares shows the
            // word, and 12 shows "12". The same rule applies to comments and likes.
            mBtTxt1.setText(info.getShareCount() == 0 ? "分享" : String.valueOf(info.getShareCount()));
            mBtTxt2.setText(info.getCommentsCount() == 0 ? "评论" : String.valueOf(info.getCommentsCount()));
            mBtTxt3.setText(info.getLikesCount() == 0 ? "点赞" : String.valueOf(info.getLikesCount()));
            // The like button's icon glyph and colour both follow info.isLike(), so a liked post
            // shows the like icon in the msg_point_out colour.
            mBtImg3.setText(mBtImg3.getResources().getString(info.isLike() ? R.string.icon_like : R.string.icon_no_like));
            mBtImg3.setTextColor(mBtImg3.getResources().getColor(info.isLike() ? R.color.msg_point_out : R.color.text_two_level_color));

        }
        // Book-list rows swap in the second header and show the action bar only when comments are
        // enabled.
        if (data instanceof BookListInfo) {
            mBtRoot.setVisibility(isComments ? View.VISIBLE : View.GONE);

            mHead.setVisibility(View.GONE);
            mHead1.setVisibility(View.VISIBLE);
            BookListInfo info = (BookListInfo) data;
            AuthorUser author = info.getAuthor();
            if (author != null) {
                GlideLoader.setCoverCircle(mIvIcon2, author.getAvatar());
                mTvTxt21.setText(StringUtil.userName(8, author.getNickName()));
                // The menu toggle is shown for the author's own post, or when the caller passes
                // isMaster for a post by someone else or with no author.
                if (author.getUserId() == UserDataManager.getInstance().getUserId()) {
                    mBtTxt24.setVisibility(View.VISIBLE);
                } else {
                    mBtTxt24.setVisibility(isMaster ? View.VISIBLE : View.GONE);
                }
            } else {
                GlideLoader.setCoverCircle(mIvIcon2, null);
                mTvTxt21.setText("未知");
                mBtTxt24.setVisibility(isMaster ? View.VISIBLE : View.GONE);
            }

            // This badge follows the entry's own isMaster flag, not the isMaster argument, which
            // only affects the menu toggle.
            mTvTxt23.setVisibility(info.isMaster() ? View.VISIBLE : View.GONE);
            mTvTxt22.setText(info.getTime());
            if (TextUtils.isEmpty(info.getContent())) {
                mTvTxtContent.setVisibility(View.GONE);
            } else {
                mTvTxtContent.setVisibility(View.VISIBLE);
                mTvTxtContent.setText(info.getContent());
            }
            if (TextUtils.isEmpty(info.getChapterContent())) {
                mTvTxtContent1.setVisibility(View.GONE);
                mVVLine.setVisibility(View.GONE);
            } else {
                mTvTxtContent1.setVisibility(View.VISIBLE);
                mVVLine.setVisibility(View.VISIBLE);
                mTvTxtContent1.setText(info.getChapterContent());
            }

            // The book card is hidden when no book is attached.
            if (info.getBook() != null) {
                mIvImgContent.setVisibility(View.VISIBLE);
                GlideLoader.setBookCover(mIvIcon1, info.getBook().getBookCoverUrl());
                mTvTxtTitle.setText(info.getBook().getBookName());
                mTvTxtTitle1.setText(info.getBook().getBookAuthors());
            } else {
                mIvImgContent.setVisibility(View.GONE);
            }

            // Images arrive as one comma-separated string; for example "a.jpg,b.jpg" becomes a
            // two-item list, and an empty or null string hides the grid.
            String images = info.getImages();
            if (TextUtils.isEmpty(images)) {
                mGridImages.setVisibility(View.GONE);
            } else {
                mGridImages.setVisibility(View.VISIBLE);
                String[] split = images.split(",");
                mGridImages.setImages(Arrays.asList(split));
            }
            // Only one of the two video layouts is shown, picked by getHorizontal(); its cover is
            // tagged as a video click, and a view count of 0 leaves the count text empty.
            VideoInfo video = info.getVideo();
            if (video == null) {
                videoContent.setVisibility(View.GONE);
            } else {
                videoContent.setVisibility(View.VISIBLE);
                if (video.getHorizontal()) {
                    videoRoot1.setVisibility(View.VISIBLE);
                    videoRoot2.setVisibility(View.GONE);
                    GlideLoader.setCover(videoCover1, video.getCover());
                    videoStar1.setText(video.getViewCount() > 0 ? String.valueOf(video.getViewCount()) : "");
                    videoTime1.setText(video.getTimes());
                    videoCover1.setTag(R.id.dynamic_item_position, position);
                    videoCover1.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_item_video);
                } else {
                    videoRoot1.setVisibility(View.GONE);
                    videoRoot2.setVisibility(View.VISIBLE);
                    GlideLoader.setCover(videoCover2, video.getCover());
                    videoStar2.setText(video.getViewCount() > 0 ? String.valueOf(video.getViewCount()) : "");
                    videoTime2.setText(video.getTimes());
                    videoCover2.setTag(R.id.dynamic_item_position, position);
                    videoCover2.setTag(R.id.dynamic_item_type, DynamicFragment.clickType_item_video);
                }
            }
            // Book-list rows hide the share text and take the comment total from getCommentCount
            // rather than the DynamicInfo counter.
            mBtTxt1.setVisibility(View.GONE);
            mBtTxt2.setText(info.getCommentCount() == 0 ? "评论" : String.valueOf(info.getCommentCount()));
            mBtTxt3.setText(info.getLikesCount() == 0 ? "点赞" : String.valueOf(info.getLikesCount()));
            mBtImg3.setText(mBtImg3.getResources().getString(info.isLike() ? R.string.icon_like : R.string.icon_no_like));
            mBtImg3.setTextColor(mBtImg3.getResources().getColor(info.isLike() ? R.color.msg_point_out : R.color.text_two_level_color));

        }
    }


    /**
     * Adapter for a plain list of image URLs; each URL is handed to an ImagesViewHolder for
     * binding.
     */
    public static class ImagesAdapter extends BaseListAdapter<String, ImagesViewHolder> {

        public ImagesAdapter(Context context) {
            super(context);
        }

        @Override
        public void onBindHolder(ImagesViewHolder holder, String url, int position) {
            holder.bindView(url);
        }

        @Override
        public ImagesViewHolder onCreateViewHolder(Context context, int position) {
            return new ImagesViewHolder(context);
        }
    }

    public static class ImagesViewHolder extends BaseListViewHolder<SquareImageView> {
        /**
         * Set on each bind so the click listener, created once in the constructor, always opens
         * the URL currently shown.
         */
        private String url;

        public ImagesViewHolder(Context context) {
            super(context);
            // Passes the single bound URL to PluginRely.jump, unlike the grid cells, which pass
            // the whole list and an index.
            itemView.setOnClickListener(v -> {
                Intent intent = new Intent();
                intent.putExtra("url", url);
                PluginRely.jump(112, intent);
            });
        }

        @Override
        public SquareImageView getItemView(Context context) {
            return new SquareImageView(context);
        }

        public void bindView(String url) {
            this.url = url;
            // Loads the image with a corner radius argument of 20 into the square view.
            GlideLoader.setCoverCircleRadius(itemView, url, 20);
        }
    }

    /**
     * These video views are assigned in the constructor even though they are declared after the
     * nested classes.
     */
    private final View videoContent;


    private final View videoRoot1;
    private  FilletImageView videoCover1;
    private final TextView videoStar1;
    private final TextView videoTime1;
    private final View videoRoot2;
    private  FilletImageView videoCover2;
    private final TextView videoStar2;
    private final TextView videoTime2;
}

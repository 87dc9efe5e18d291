/*
 * Binds one row of a feed that shows either a posted note about a book (DynamicInfo) or a booklist
 * entry (BookListInfo) to a single shared item layout. The constructor looks up every child view
 * once, sets up the image grid and video covers, and sends most taps through dispatchClick, which
 * hides the pop-up delete menu before anything reaches the outer listener. bind is called each
 * time the holder is reused. It stores the item and flags in fields that dispatchClick later
 * reads, tags the clickable views with the row position and an action code, and shows or hides
 * whole sections depending on the item's type.
 */
package group3;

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
import com.selmero.reader.group.model.DynamicInfo;
import com.selmero.reader.model.bean.AuthorUser;
import com.selmero.reader.model.bean.BookListInfo;
import com.selmero.reader.model.bean.VideoInfo;
import com.selmero.reader.ui.drawable.HornColorDrawable;
import com.selmero.reader.ui.widget.FilletImageView;
import com.selmero.reader.ui.widget.GridImageView;
import com.selmero.reader.ui.widget.IconView;
import com.selmero.reader.util.StringUtil;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class DynamicViewHolder extends RecyclerView.ViewHolder {
    private LinearLayout headLayout;
    private final View lineView;
    private ImageView iconImage;
    private TextView nameText;
    private TextView timeText;
    private TextView deleteText;
    private TextView recommendText;

    private RelativeLayout bookHeadLayout;
    private ImageView listAuthorAvatar;
    private TextView listAuthorName;
    private TextView bookTimeText;
    private TextView bookDeleteText;
    private TextView masterText;
    private LinearLayout moreLayout;
    private LinearLayout deleteLayout;

    private TextView contentText;

    private RelativeLayout bookInfoLayout;
    private ImageView bookCover;
    private TextView bookTitleText;
    private TextView bookAuthorText;
    private TextView chapterText;

    private GridImageView<String, ImageView> imageGrid;

    private LinearLayout buttonRoot;
    private RelativeLayout shareLayout;
    private IconView shareIcon;
    private TextView shareText;
    private RelativeLayout likeLayout;
    private IconView likeIcon;
    private TextView likeText;
    private RelativeLayout commentLayout;
    private IconView commentIcon;
    private TextView commentText;

    private final View videoContent;
    private final View horizontalVideoRoot;
    private FilletImageView horizontalCover;
    private final TextView horizontalStarText;
    private final TextView horizontalTimeText;
    private final View verticalVideoRoot;
    private FilletImageView verticalCover;
    private final TextView verticalStarText;
    private final TextView verticalTimeText;

    /**
     * Listener supplied by the owner of the holder; the constructor keeps it, but taps reach it
     * only through the dispatchClick lambda.
     */
    private final View.OnClickListener clickListener;
    /**
     * Item from the most recent bind call; dispatchClick checks its type to decide whether a tap
     * on the whole row is forwarded.
     */
    private Object item;
    /**
     * Copied from bind; when false, booklist rows hide their button bar and ignore taps on the row
     * itself.
     */
    private boolean showAction;
    private boolean flag;

    public DynamicViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        clickListener = listener;

        headLayout = itemView.findViewById(R.id.ll_head);
        lineView = itemView.findViewById(R.id.v_v_line);
        iconImage = itemView.findViewById(R.id.iv_icon);
        nameText = itemView.findViewById(R.id.tv_txt1);
        recommendText = itemView.findViewById(R.id.tv_txt3);
        timeText = itemView.findViewById(R.id.tv_txt2);
        deleteText = itemView.findViewById(R.id.bt_txt4);

        bookHeadLayout = itemView.findViewById(R.id.ll_head1);
        listAuthorAvatar = itemView.findViewById(R.id.iv_icon_2);
        listAuthorName = itemView.findViewById(R.id.tv_txt_21);
        bookTimeText = itemView.findViewById(R.id.tv_txt_22);
        masterText = itemView.findViewById(R.id.tv_txt_23);
        bookDeleteText = itemView.findViewById(R.id.bt_txt_24);
        moreLayout = itemView.findViewById(R.id.ll_more_root);
        deleteLayout = itemView.findViewById(R.id.bt_delete);

        contentText = itemView.findViewById(R.id.tv_txt_content);

        bookInfoLayout = itemView.findViewById(R.id.iv_img_content);
        chapterText = itemView.findViewById(R.id.tv_txt_content1);
        imageGrid = itemView.findViewById(R.id.grid_images);

        bookCover = itemView.findViewById(R.id.iv_icon1);
        bookTitleText = itemView.findViewById(R.id.tv_txt_title);
        bookAuthorText = itemView.findViewById(R.id.tv_txt_title1);

        buttonRoot = itemView.findViewById(R.id.bt_root);
        shareLayout = itemView.findViewById(R.id.bt_content1);
        shareIcon = itemView.findViewById(R.id.bt_img1);
        shareText = itemView.findViewById(R.id.bt_txt1);
        likeLayout = itemView.findViewById(R.id.bt_content3);
        likeIcon = itemView.findViewById(R.id.bt_img3);
        likeText = itemView.findViewById(R.id.bt_txt3);
        commentLayout = itemView.findViewById(R.id.bt_content2);
        commentIcon = itemView.findViewById(R.id.bt_img2);
        commentText = itemView.findViewById(R.id.bt_txt2);

        // All forwarded taps go through this one wrapper, so an open pop-up menu is always closed
        // before the outer listener runs.
        View.OnClickListener click = view -> dispatchClick(listener, view);

        itemView.setOnClickListener(click);
        shareLayout.setOnClickListener(click);
        likeLayout.setOnClickListener(click);

        deleteText.setOnClickListener(click);
        // Radius and margin both use 5dp. The grid is capped at 9 images with no add tile, and it
        // builds its image views through the callback below.
        imageGrid.setRadii(itemView.getResources().getDimensionPixelSize(R.dimen.dp_5))
                .setMaxLength(9).set9(false).setShowAdd(false)
                .setMargin(itemView.getResources().getDimensionPixelSize(R.dimen.dp_5)).setOnViewCallback(new GridImageView.OnViewCallback<ImageView, String>() {
                    @Override
                    public ImageView call() {
                        ImageView imageView = new ImageView(itemView.getContext());
                        // Each image view opens the full-screen viewer for its own URL, which
                        // bindV stores as the view's tag.
                        imageView.setOnClickListener(view -> openImage(view));
                        return imageView;
                    }

                    // Sends the whole current image list and the tapped image's position to
                    // PluginRely.jump with route 112. Because indexOf returns the first match, a
                    // URL that appears twice always opens at its first copy.
                    private void openImage(View view) {
                        Intent intent = new Intent();
                        List<String> urls = imageGrid.getImages();
                        intent.putExtra("urls", (Serializable) urls);
                        intent.putExtra("showIndex", urls.indexOf((String) view.getTag()));
                        PluginRely.jump(112, intent);
                    }


                    // Returns no view. The grid is set up with setShowAdd(false), so it has no add
                    // tile.
                    public View callAdd() {
                        return null;
                    }

                    @Override
                    public void bindV(ImageView view, String val, int pos, int size) {
                        // A single image keeps its whole frame with FIT_CENTER. For example, with
                        // size 1 and pos 0 the image is fitted; with size 3, every cell is cropped
                        // to fill.
                        view.setScaleType(pos == 0 && size == 1 ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
                        // The tag holds the URL so that openImage can find this image's index in
                        // the grid's list.
                        view.setTag(val);
                        GlideLoader.setCover(view, val);
                    }
                });
        bookDeleteText.setOnClickListener(click);
        // A View keeps only one click listener, so this call replaces the dispatching lambda set
        // just above. Tapping this text only opens or closes the pop-up menu and never reaches the
        // outer listener.
        bookDeleteText.setOnClickListener(this::toggleMore);
        // The delete button inside the pop-up menu is the one view that dispatchClick still
        // forwards while the menu is open.
        deleteLayout.setOnClickListener(click);

        int fillColor = ContextCompat.getColor(itemView.getContext(), R.color.app_theme2_color);
        int strokeColor = ContextCompat.getColor(itemView.getContext(), R.color.segment_line_color);
        int arc = itemView.getResources().getDimensionPixelSize(R.dimen.dp_15);
        // The pop-up menu gets a custom background built from the theme fill colour, the divider
        // stroke colour, a width argument of 2 and a 15dp arc.
        moreLayout.setBackground(new HornColorDrawable(fillColor, strokeColor, 2, arc));

        videoContent = itemView.findViewById(R.id.video_content);
        horizontalVideoRoot = itemView.findViewById(R.id.video_root1);
        horizontalCover = itemView.findViewById(R.id.fillet_image1);
        horizontalStarText = itemView.findViewById(R.id.tv_star1);
        horizontalTimeText = itemView.findViewById(R.id.tv_time1);

        verticalVideoRoot = itemView.findViewById(R.id.video_root2);
        verticalCover = itemView.findViewById(R.id.fillet_image2);
        verticalStarText = itemView.findViewById(R.id.tv_star2);
        verticalTimeText = itemView.findViewById(R.id.tv_time2);

        horizontalCover.setAspectRatio(1.777f);
        horizontalCover.setFillet(new boolean[]{true, true, true, true});
        // Both video covers go through the dispatcher; bind tags them with action code 5 only when
        // the item has a video.
        horizontalCover.setOnClickListener(click);
        verticalCover.setAspectRatio(0.75f);
        verticalCover.setFillet(new boolean[]{true, true, true, true});
        verticalCover.setOnClickListener(click);
    }

    /**
     * While the pop-up menu is open, any tap just closes it and is consumed. The exception is
     * deleteLayout, which closes the menu and is then forwarded. After that, a tap on the whole
     * row of a booklist bound with showAction false is dropped. Everything else goes to the
     * listener, if one was given.
     */
    private void dispatchClick(View.OnClickListener listener, View view) {
        if (moreLayout.getVisibility() == View.VISIBLE) {
            moreLayout.setVisibility(View.GONE);
            if (view != deleteLayout) {
                return;
            }
        }
        if (view == itemView && item instanceof BookListInfo && !showAction) {
            return;
        }
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /**
     * Flips the pop-up menu between VISIBLE and GONE. bind and dispatchClick can also close it.
     */
    private void toggleMore(View view) {
        moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * isSelf lets a booklist row show its delete control even when the author is someone else or
     * unknown. showAction controls the booklist button bar and row taps. flag is only stored.
     */
    public void bind(Object data, int position, boolean isSelf, boolean showAction, boolean flag) {
        item = data;
        this.showAction = showAction;
        this.flag = flag;
        // Closes any menu that was left open when this holder last showed another item.
        moreLayout.setVisibility(View.GONE);
        // Every clickable view gets the same position plus an action code: 1 for the row, 2 for
        // like, 3 for either delete control, 4 for share, and 5 for a video cover (set further
        // down). These tags are the only per-row data on the view that the listener receives.
        itemView.setTag(R.id.dynamic_item_position, position);
        itemView.setTag(R.id.dynamic_item_type, 1);
        likeLayout.setTag(R.id.dynamic_item_position, position);
        likeLayout.setTag(R.id.dynamic_item_type, 2);
        shareLayout.setTag(R.id.dynamic_item_position, position);
        shareLayout.setTag(R.id.dynamic_item_type, 4);
        deleteText.setTag(R.id.dynamic_item_position, position);
        deleteText.setTag(R.id.dynamic_item_type, 3);
        deleteLayout.setTag(R.id.dynamic_item_position, position);
        deleteLayout.setTag(R.id.dynamic_item_type, 3);
        if (data instanceof DynamicInfo) {
            // A recycled holder may have shown a booklist entry, so the parts that branch hides or
            // shows are put back to this entry's layout.
            buttonRoot.setVisibility(View.VISIBLE);
            headLayout.setVisibility(View.VISIBLE);
            bookHeadLayout.setVisibility(View.GONE);
            bookInfoLayout.setVisibility(View.VISIBLE);
            imageGrid.setVisibility(View.GONE);
            videoContent.setVisibility(View.GONE);
            shareText.setVisibility(View.VISIBLE);
            DynamicInfo info = (DynamicInfo) data;
            CommentUser user = info.getAuthor();
            // The delete control appears only when the author's id equals the signed-in user's id.
            // With no author, the avatar loads from null, a fixed placeholder name is shown and
            // delete stays hidden.
            if (user != null) {
                GlideLoader.setCoverCircle(iconImage, user.getAvatar());
                nameText.setText(StringUtil.userName(8, user.getNickName()));
                if (user.getId() == UserDataManager.getInstance().getUserId()) {
                    deleteText.setVisibility(View.VISIBLE);
                } else {
                    deleteText.setVisibility(View.GONE);
                }
            } else {
                GlideLoader.setCoverCircle(iconImage, null);
                nameText.setText("未知");
                deleteText.setVisibility(View.GONE);
            }

            // Recommendation codes 1, 2 and 3 each show a fixed label. Any other value, such as 0,
            // hides the label.
            switch (info.getRecommend()) {
                case 1:
                    recommendText.setVisibility(View.VISIBLE);
                    recommendText.setText("推荐");
                    break;
                case 2:
                    recommendText.setVisibility(View.VISIBLE);
                    recommendText.setText("一般");
                    break;
                case 3:
                    recommendText.setVisibility(View.VISIBLE);
                    recommendText.setText("不行");
                    break;
                default:
                    recommendText.setVisibility(View.GONE);
                    break;
            }
            timeText.setText(info.getTime());
            // Empty or null content hides the text view instead of leaving a blank gap.
            if (TextUtils.isEmpty(info.getContent())) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(info.getContent());
            }
            // The chapter excerpt and its divider line are shown or hidden together.
            if (TextUtils.isEmpty(info.getChapterContent())) {
                chapterText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                chapterText.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                chapterText.setText(info.getChapterContent());
            }
            GlideLoader.setBookCover(bookCover, info.getBookCoverUrl());
            bookTitleText.setText(info.getBookName());
            bookAuthorText.setText(info.getBookAuthors());

            // A count of zero shows a fixed word instead of a number. For example, a share count
            // of 0 shows the word, and 12 shows "12".
            shareText.setText(info.getShareCount() == 0 ? "分享" : String.valueOf(info.getShareCount()));
            commentText.setText(info.getCommentsCount() == 0 ? "评论" : String.valueOf(info.getCommentsCount()));
            likeText.setText(info.getLikesCount() == 0 ? "点赞" : String.valueOf(info.getLikesCount()));
            // The icon glyph and its colour both follow isLike, so a liked note gets the filled
            // glyph in the highlight colour.
            likeIcon.setText(likeIcon.getResources().getString(info.isLike() ? R.string.icon_like : R.string.icon_no_like));
            likeIcon.setTextColor(likeIcon.getResources().getColor(info.isLike() ? R.color.msg_point_out : R.color.text_two_level_color));
        }
        if (data instanceof BookListInfo) {
            // The whole share/comment/like bar appears only when the caller passes showAction.
            buttonRoot.setVisibility(showAction ? View.VISIBLE : View.GONE);
            headLayout.setVisibility(View.GONE);
            bookHeadLayout.setVisibility(View.VISIBLE);
            BookListInfo info = (BookListInfo) data;
            AuthorUser user = info.getAuthor();
            if (user != null) {
                GlideLoader.setCoverCircle(listAuthorAvatar, user.getAvatar());
                listAuthorName.setText(StringUtil.userName(8, user.getNickName()));
                // Here the author's getUserId is compared, not getId as in the note branch. When
                // the ids don't match, and also when there is no author, the delete control still
                // appears if isSelf is true.
                if (user.getUserId() == UserDataManager.getInstance().getUserId()) {
                    bookDeleteText.setVisibility(View.VISIBLE);
                } else {
                    bookDeleteText.setVisibility(!isSelf ? View.GONE : View.VISIBLE);
                }
            } else {
                GlideLoader.setCoverCircle(listAuthorAvatar, null);
                listAuthorName.setText("未知");
                bookDeleteText.setVisibility(!isSelf ? View.GONE : View.VISIBLE);
            }
            masterText.setVisibility(info.isMaster() ? View.VISIBLE : View.GONE);
            bookTimeText.setText(info.getTime());
            if (TextUtils.isEmpty(info.getContent())) {
                contentText.setVisibility(View.GONE);
            } else {
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(info.getContent());
            }
            if (TextUtils.isEmpty(info.getChapterContent())) {
                chapterText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                chapterText.setVisibility(View.VISIBLE);
                lineView.setVisibility(View.VISIBLE);
                chapterText.setText(info.getChapterContent());
            }
            // The book card is optional for booklists. With no book, the whole card is hidden,
            // unlike the note branch, which always shows it.
            if (info.getBook() != null) {
                bookInfoLayout.setVisibility(View.VISIBLE);
                GlideLoader.setBookCover(bookCover, info.getBook().getBookCoverUrl());
                bookTitleText.setText(info.getBook().getBookName());
                bookAuthorText.setText(info.getBook().getBookAuthors());
            } else {
                bookInfoLayout.setVisibility(View.GONE);
            }

            // Images come as one comma-separated string. For example, "a.jpg,b.jpg" becomes a
            // two-item list, and a trailing comma yields no extra item because split drops
            // trailing empty strings.
            String images = info.getImages();
            if (TextUtils.isEmpty(images)) {
                imageGrid.setVisibility(View.GONE);
            } else {
                imageGrid.setVisibility(View.VISIBLE);
                imageGrid.setImages(Arrays.asList(images.split(",")));
            }

            VideoInfo video = info.getVideo();
            if (video == null) {
                videoContent.setVisibility(View.GONE);
            } else {
                videoContent.setVisibility(View.VISIBLE);
                // Only one of the two video layouts is shown. Each layout has its own cover,
                // view-count text and duration text, and the hidden one keeps whatever text it had
                // before.
                if (video.getHorizontal()) {
                    horizontalVideoRoot.setVisibility(View.VISIBLE);
                    verticalVideoRoot.setVisibility(View.GONE);
                    GlideLoader.setCover(horizontalCover, video.getCover());
                    // A view count of zero or less leaves the count text empty instead of showing
                    // "0".
                    horizontalStarText.setText(video.getViewCount() > 0 ? String.valueOf(video.getViewCount()) : "");
                    horizontalTimeText.setText(video.getTimes());
                    horizontalCover.setTag(R.id.dynamic_item_position, position);
                    horizontalCover.setTag(R.id.dynamic_item_type, 5);
                } else {
                    horizontalVideoRoot.setVisibility(View.GONE);
                    verticalVideoRoot.setVisibility(View.VISIBLE);
                    GlideLoader.setCover(verticalCover, video.getCover());
                    verticalStarText.setText(video.getViewCount() > 0 ? String.valueOf(video.getViewCount()) : "");
                    verticalTimeText.setText(video.getTimes());
                    verticalCover.setTag(R.id.dynamic_item_position, position);
                    verticalCover.setTag(R.id.dynamic_item_type, 5);
                }
            }

            // Booklist rows never show the share label. The note branch turns it back on when this
            // holder is reused for a note.
            shareText.setVisibility(View.GONE);
            // Same zero-to-word rule as for notes, but the count comes from getCommentCount rather
            // than getCommentsCount.
            commentText.setText(info.getCommentCount() != 0 ? String.valueOf(info.getCommentCount()) : "评论");
            likeText.setText(info.getLikesCount() != 0 ? String.valueOf(info.getLikesCount()) : "点赞");
            likeIcon.setText(likeIcon.getResources().getString(info.isLike() ? R.string.icon_like : R.string.icon_no_like));
            likeIcon.setTextColor(likeIcon.getResources().getColor(info.isLike() ? R.color.msg_point_out : R.color.text_two_level_color));
        }
    }
}

package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltavik.cg.ufa.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import j2.AppUtils;
import m2.Review;

/**
 * Rows of reviews: the user's own (titled with the reviewed entry) or other users' (titled with
 * the reviewer and the reviewer's photo). A tap goes to the listener when there is one.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
	private final Context context;
	private final ArrayList reviews;
	private final EntityAdapter.ItemClickListener listener;

	public ReviewAdapter(Context context, ArrayList reviews, EntityAdapter.ItemClickListener listener) {
		this.context = context;
		this.reviews = reviews;
		this.listener = listener;
	}

	static class ReviewViewHolder extends RecyclerView.ViewHolder {
		final ImageView image;
		final TextView title;
		final RatingBar rating;
		final TextView text;
		final TextView date;

		ReviewViewHolder(View view) {
			super(view);
			image = view.findViewById(R.id.review_user_image);
			title = view.findViewById(R.id.review_title);
			rating = view.findViewById(R.id.review_rating);
			text = view.findViewById(R.id.review_text);
			date = view.findViewById(R.id.review_date);
		}
	}

	@Override
	public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ReviewViewHolder(LayoutInflater.from(context).inflate(R.layout.review_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final ReviewViewHolder holder, int position) {
		Review review = (Review) reviews.get(position);
		if (review.getTermName() != null) {
			holder.title.setText(AppUtils.formatTitle(review.getTermName()));
			holder.image.setVisibility(View.GONE);
		} else {
			holder.title.setText(review.getUserName());
			holder.image.setVisibility(View.VISIBLE);
			String photo = review.getUserImage() == null ? "null" : review.getUserImage().toString();
			if (photo.equals("null") || photo.isEmpty()) {
				holder.image.setImageResource(R.drawable.user_default);
			} else {
				Picasso.get().load(photo).placeholder(R.drawable.user_default).error(R.drawable.user_default).into(holder.image);
			}
		}
		try {
			holder.rating.setRating(Float.parseFloat(review.getRating()));
		} catch (NumberFormatException | NullPointerException e) {
			holder.rating.setRating(0);
		}
		holder.text.setText(review.getReviewText() == null ? "" : review.getReviewText().replaceAll("''", "'"));
		holder.date.setText(review.getReviewDate());
		holder.itemView.setOnClickListener(v -> {
			if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
				listener.onItemClick(v, holder.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return reviews.size();
	}
}

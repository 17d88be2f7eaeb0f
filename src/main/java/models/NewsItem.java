package models;

/**
 * One item of the news feed: its title, date, text and the address of the article.
 */
public class NewsItem {

	private final String title;
	private final String date;
	private final String detail;
	private final String url;

	public NewsItem(String title, String date, String detail, String url) {
		this.title = title;
		this.date = date;
		this.detail = detail;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}

	public String getDetail() {
		return detail;
	}

	public String getUrl() {
		return url;
	}
}

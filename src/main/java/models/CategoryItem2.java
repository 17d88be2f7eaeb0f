package models;

import java.util.ArrayList;

import com.google.android.gms.maps.model.LatLng;

import app.models.Entity;

/**
 * A row of one of the guide's lists: an entry of a category (place, person, word...), a
 * sub-category or city with its count of new entries, or a settings row (a language or a language
 * pack: id, code, value, version).
 */
public class CategoryItem2 extends Entity {
	private int id;
	/** 1 when the entry is free (unlocked); a settings row's version. */
	private int flag;
	private String tableName;
	private String tableColumn;
	private String detailViewType;
	private String subCategoryName;
	private boolean isNew;
	private int points;
	private boolean pending;
	private ArrayList fieldNames = new ArrayList();
	private ArrayList fieldValues = new ArrayList();
	/** A place's position as stored (decimal degrees as text). */
	private String latitude;
	private String longitude;
	private String description;
	/** How many items share a place's position. */
	private int itemCount;
	/** A place made on the device (a search result or a long press), not one of the guide's. */
	private boolean userPlace;

	/** An empty place, filled through the setters. */
	public CategoryItem2() {
		super(null, null);
	}

	/** A place of the near-by map: (termId, name, itemCount, latitude, longitude, table, description, flag, isNew). */
	public CategoryItem2(int termId, String name, int itemCount, String latitude, String longitude, String tableName,
						 String description, int flag, int isNew) {
		super(name, null);
		this.id = termId;
		this.itemCount = itemCount;
		this.latitude = latitude;
		this.longitude = longitude;
		this.tableName = tableName;
		this.description = description;
		this.flag = flag;
		this.isNew = isNew == 1;
	}

	/** A tile of its own, such as the phrasebook's trailing "contribute" tile. */
	public CategoryItem2(String name, String image) {
		super(name, image);
	}

	/**
	 * (id, name, image, flag); for a settings row (id, code, value, version).
	 */
	public CategoryItem2(int id, String name, String image, int flag) {
		super(name, image);
		this.id = id;
		this.flag = flag;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return getName();
	}

	public String getValue() {
		return getImage();
	}

	public int getVersion() {
		return flag;
	}

	/** The image file name; the same value as getImage(). */
	public String getImageName() {
		return getImage();
	}

	public boolean isUnlocked() {
		return flag == 1;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getTableColumn() {
		return tableColumn;
	}

	public void setTableColumn(String tableColumn) {
		this.tableColumn = tableColumn;
	}

	public String getDetailViewType() {
		return detailViewType;
	}

	public void setDetailViewType(String detailViewType) {
		this.detailViewType = detailViewType;
	}

	public String getSubCategoryName() {
		return subCategoryName;
	}

	public void setSubCategoryName(String subCategoryName) {
		this.subCategoryName = subCategoryName;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/** The count of new entries in a sub-category or city. */
	public int getPoints() {
		return points;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public void setPending(boolean pending) {
		this.pending = pending;
	}

	/** A term's fields, by name, with the values at the same positions in getFieldValues(). */
	public ArrayList getFieldNames() {
		return fieldNames;
	}

	public ArrayList getFieldValues() {
		return fieldValues;
	}

	public int getTermId() {
		return id;
	}

	public void setTermId(int termId) {
		this.id = termId;
	}

	public double getLatitude() {
		return Double.parseDouble(latitude);
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return Double.valueOf(longitude);
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public LatLng getLatLng() {
		return new LatLng(getLatitude(), getLongitude());
	}

	public String getDescription() {
		return description;
	}

	public int getItemCount() {
		return itemCount;
	}

	public boolean isUserPlace() {
		return userPlace;
	}

	public void setUserPlace(boolean userPlace) {
		this.userPlace = userPlace;
	}

	// A search result: its category's name, the two parts of its second line, and the "no data" row flag.
	private String catName;
	private String caption;
	private String subtitle;
	private boolean noData;

	/** A search result's name; the same value as getName(). */
	public String getTermName() {
		return getName();
	}

	public void setTermName(String termName) {
		setName(termName);
	}

	/** The image file name; the same value as getImage(). */
	public String getTermImage() {
		return getImage();
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public boolean isNoData() {
		return noData;
	}

	public void setNoData(boolean noData) {
		this.noData = noData;
	}

	/** A place's kind is its table, which also names its marker icon. */
	@Override
	public String getType() {
		return tableName;
	}
}

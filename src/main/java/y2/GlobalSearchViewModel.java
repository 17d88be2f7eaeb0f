package y2;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.List;

import j2.DataManager;
import models.CategoryItem;

/**
 * Keeps the search screen's categories across configuration changes.
 */
public class GlobalSearchViewModel extends ViewModel {

	private MutableLiveData<List<CategoryItem>> categories;

	/** The categories that search looks through, loaded once. */
	public LiveData<List<CategoryItem>> getCategories(Object filter) {
		if (categories == null) {
			categories = new MutableLiveData<>();
			categories.setValue(new DataManager(true).getSubCategoryList());
		}
		return categories;
	}
}

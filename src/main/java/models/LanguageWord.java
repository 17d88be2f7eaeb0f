package models;

/**
 * A phrasebook word: the word in the base language, its Russian rendering and phonetics, its
 * picture and audio file names, whether it is free (unlocked) and whether it is in the Edubank.
 */
public class LanguageWord {
	private int id;
	private String word;
	private String rendering;
	private String phonetic;
	private String audioFile;
	private String imageName;
	private boolean free;
	private boolean favourite;

	public LanguageWord(int id, String word, String rendering, String phonetic, String audioFile, String imageName, boolean free, boolean favourite) {
		this.id = id;
		this.word = word;
		this.rendering = rendering;
		this.phonetic = phonetic;
		this.audioFile = audioFile;
		this.imageName = imageName;
		this.free = free;
		this.favourite = favourite;
	}

	public int getId() {
		return id;
	}

	public String getWord() {
		return word;
	}

	public String getRendering() {
		return rendering;
	}

	public String getPhonetic() {
		return phonetic;
	}

	public String getAudioFile() {
		return audioFile;
	}

	public String getImageName() {
		return imageName;
	}

	public boolean isFree() {
		return free;
	}

	public boolean isFavourite() {
		return favourite;
	}

	public void setFavourite(boolean favourite) {
		this.favourite = favourite;
	}
}

package cn.com.brirerel.mooc.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class RandomSampler<V> {

	private int sampleSize;
	private List<V> items;
	private List<Integer> remainingIndices; // The list of all currently remaining indices.
	private List<Integer> selectedIndices;

	public RandomSampler(List<V> list, int sampleSize) throws Exception {

		if(list == null || list.size() <= 0){
			throw new Exception("WARNING."); 
		}

		int listSize = list.size();
		if(listSize <= sampleSize){
			this.sampleSize = listSize;
		}else{
			this.sampleSize = sampleSize;
		}
		this.items = list;

		this.remainingIndices = new ArrayList<Integer>();
		for(int i = 0; i < listSize; i++){
			remainingIndices.add(Integer.valueOf(i));
		}

		this.selectedIndices = new ArrayList<Integer>();
	}

	// Pick a random index from the list of remaining indices. The index is moved from the remaining list to the selection list.
	private void pickRandomIndex(){
		Random generator = new Random();
		int rand = generator.nextInt(remainingIndices.size());
		int index = remainingIndices.get(rand);
		selectedIndices.add(Integer.valueOf(index));
		remainingIndices.remove(rand);
	}

	public List<V> sample(){

		List<V> sample = new ArrayList<V>();
		remainingIndices.addAll(selectedIndices);
		selectedIndices.clear();

		for(int i = 0; i < sampleSize; i++){
			pickRandomIndex();
		}

		Collections.sort(selectedIndices);

		for(Integer i : selectedIndices){
			sample.add(items.get(i));
		}

		return sample;
	}

}

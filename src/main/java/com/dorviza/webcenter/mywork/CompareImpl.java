package com.dorviza.webcenter.mywork;

interface CompareImpl<T,K> {
	public  int compare(T o1, K o2);
}

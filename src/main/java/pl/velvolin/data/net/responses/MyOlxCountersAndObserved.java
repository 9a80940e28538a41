/*
 * Groups the counters, observed-searches and observed-ads responses into one object that has no
 * JSON mapping of its own.
 */
package pl.velvolin.data.net.responses;

public class MyOlxCountersAndObserved {

	public MyOlxCountersResponse myOlxCounters;
	public ObservedSearchesResponse observedSearchesResponse;
	public ObservedAdsResponse observedAdsResponse;

}

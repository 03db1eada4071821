// Stand-in for the stream metadata fetcher library's FetcherType.
package stream.metadata.fetch;

public enum FetcherType {
    VLC
}

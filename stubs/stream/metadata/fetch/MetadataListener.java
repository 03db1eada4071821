// Stand-in for the stream metadata fetcher library's MetadataListener.
package stream.metadata.fetch;

import java.util.List;

public interface MetadataListener {
    void onTitleReceived(String source, String title);

    void onStreamInfoReceived(String source, List<String> first, List<String> second, List<String> third, List<String> fourth, List<String> fifth);
}

package com.privotix.unityplugin.images2mp4;

import org.mp4parser.Container;
import org.mp4parser.muxer.FileRandomAccessSourceImpl;
import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Joins MP4 slices, in list order, into one MP4 file (mp4parser).
 */
public class MP4ParserUtil {

    /** Returns false when a slice cannot be read or the output cannot be written. */
    public static boolean merge(String outputPath, List<String> videoPaths) {
        List<RandomAccessFile> openedFiles = new ArrayList<RandomAccessFile>();
        try {
            List<Track> videoTracks = new ArrayList<Track>();
            for (String path : videoPaths) {
                RandomAccessFile file = new RandomAccessFile(path, "r");
                openedFiles.add(file);
                Movie movie;
                try (FileInputStream in = new FileInputStream(path)) {
                    movie = MovieCreator.build(in.getChannel(), new FileRandomAccessSourceImpl(file), path);
                }
                for (Track track : movie.getTracks()) {
                    if ("vide".equals(track.getHandler())) {
                        videoTracks.add(track);
                    }
                }
            }
            if (videoTracks.isEmpty()) {
                return false;
            }
            Movie result = new Movie();
            result.addTrack(new AppendTrack(videoTracks.toArray(new Track[0])));
            Container container = new DefaultMp4Builder().build(result);
            try (FileOutputStream out = new FileOutputStream(outputPath)) {
                container.writeContainer(out.getChannel());
            }
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            for (RandomAccessFile file : openedFiles) {
                try {
                    file.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}

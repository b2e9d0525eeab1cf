/*
 * Lets Glide load images from in-memory byte arrays. buildLoadData pairs a cache key for the array
 * with a ByteArrayFetcher. On loadData, the fetcher turns the array into the requested data type
 * through a ByteArrayConverter and hands it straight to the callback. The two factories differ
 * only in their converter: one wraps the array as a ByteBuffer, the other as an InputStream.
 */
package unnamed;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class ByteArrayLoader<Data> implements ModelLoader<byte[], Data> {
    public final ByteArrayConverter<Data> converter;

    public ByteArrayLoader(ByteArrayConverter<Data> converter) {
        this.converter = converter;
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(byte[] model, int width,
                                               int height, Options options) {
        // The key is the array instance itself; since arrays compare by identity, two arrays with
        // equal contents get separate cache entries. Width, height and options are ignored.
        return new ModelLoader.LoadData<>(new ObjectKey(model),
                new ByteArrayFetcher<>(model, converter));
    }

    @Override
    public boolean handles(byte[] model) {
        // Every byte array is accepted, so this loader never declines a model.
        return true;
    }

    public static class ByteArrayFetcher<Data> implements DataFetcher<Data> {
        public final byte[] model;
        public final ByteArrayConverter<Data> converter;

        public ByteArrayFetcher(byte[] model, ByteArrayConverter<Data> converter) {
            this.model = model;
            this.converter = converter;
        }

        /**
         * There is nothing to cancel or release, because the data is already in memory and is
         * delivered synchronously.
         */
        @Override
        public void cancel() {
            // Do nothing.
        }

        @Override
        public void cleanup() {
            // Do nothing.
        }

        @Override
        public Class<Data> getDataClass() {
            return converter.getDataClass();
        }

        @Override
        public DataSource getDataSource() {
            return DataSource.LOCAL;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super Data> callback) {
            // Conversion runs on the calling thread and the callback always gets onDataReady;
            // onLoadFailed is never called here.
            callback.onDataReady(converter.convert(model));
        }
    }

    /**
     * Supplies the data class Glide checks and builds that data from the raw array.
     */
    public interface ByteArrayConverter<Data> {
        Class<Data> getDataClass();

        Data convert(byte[] model);
    }

    public static class ByteBufferFactory implements ModelLoaderFactory<byte[], ByteBuffer> {
        @Override
        public ModelLoader<byte[], ByteBuffer> build(
                MultiModelLoaderFactory multiFactory) {
            return new ByteArrayLoader<ByteBuffer>(new ByteArrayConverter<ByteBuffer>() {
                @Override
                public Class<ByteBuffer> getDataClass() {
                    return ByteBuffer.class;
                }

                @Override
                public ByteBuffer convert(byte[] model) {
                    // Wrapping shares the caller's array, so later writes to the array show
                    // through the buffer.
                    return ByteBuffer.wrap(model);
                }
            });
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }

    public static class ByteArrayStreamFactory implements ModelLoaderFactory<byte[], InputStream> {
        @Override
        public ModelLoader<byte[], InputStream> build(
                MultiModelLoaderFactory multiFactory) {
            return new ByteArrayLoader<InputStream>(new ByteArrayConverter<InputStream>() {
                @Override
                public Class<InputStream> getDataClass() {
                    return InputStream.class;
                }

                @Override
                public InputStream convert(byte[] model) {
                    // The stream reads the same array, so closing it frees nothing.
                    return new ByteArrayInputStream(model);
                }
            });
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}

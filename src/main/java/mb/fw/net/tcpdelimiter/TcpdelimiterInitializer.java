package mb.fw.net.tcpdelimiter;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.concurrent.BlockingQueue;

import mb.fw.net.common.message.ChannelMessage;
import mb.fw.net.common.util.MTUtil;
import mb.fw.net.external.PollingPolicy;

public class TcpdelimiterInitializer extends ChannelInitializer<SocketChannel> {

    BlockingQueue<ChannelMessage> responseQueue;
    PollingPolicy pollingPolicy;
    int maxFrameLength;
    String hexDelimiters; // "FF00,00ff"
    String addLastHexDelimiter; // appended to every message written, "" for none

    public TcpdelimiterInitializer(BlockingQueue<ChannelMessage> responseQueue, int maxFrameLength, String hexDelimiters, String addLastHexDelimiter, PollingPolicy pollingPolicy) {
        this.responseQueue = responseQueue;
        this.pollingPolicy = pollingPolicy;
        this.maxFrameLength = maxFrameLength;
        this.hexDelimiters = hexDelimiters;
        this.addLastHexDelimiter = addLastHexDelimiter;
    }

    @Override
    public void initChannel(SocketChannel ch) {
        // Runs once per new channel, so each channel gets its own delimiter buffers; every
        // comma-separated entry becomes one delimiter.
        String[] hex = hexDelimiters.split(",");
        ByteBuf[] bufArr = new ByteBuf[hex.length];

        for (int i = 0; i < hex.length; i++) {
            bufArr[i] = Unpooled.wrappedBuffer(MTUtil.hexToByteArray(hex[i]));
        }

        // The decoder precedes the handler so it receives whole frames with delimiters stripped.
        // Where several delimiters match, the shortest frame wins. Frames over maxFrameLength
        // raise TooLongFrameException.
        // The peer frames what is written by the delimiter too, so the encoder ends each message with it.
        byte[] last = MTUtil.hexToByteArray(addLastHexDelimiter);
        ch.pipeline().addLast(
                new MessageToByteEncoder<ByteBuf>() {
                    @Override
                    protected void encode(ChannelHandlerContext ctx, ByteBuf msg, ByteBuf out) {
                        out.writeBytes(msg).writeBytes(last);
                    }
                },
                new DelimiterBasedFrameDecoder(maxFrameLength, bufArr),
                new TcpdelimiterHandler(this.responseQueue, this.pollingPolicy)
        );
    }
}

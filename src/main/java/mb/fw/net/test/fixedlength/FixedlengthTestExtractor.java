/*
 * Locates fields of a fixed-length message by configured byte offset and length: it reads the
 * message ID and work code from a request and writes a message ID into a reply at the same offset.
 * Each setting is an array, but only element 0 is used.
 */
package mb.fw.net.test.fixedlength;

import io.netty.buffer.ByteBuf;

import java.util.Arrays;

import lombok.extern.slf4j.Slf4j;
import mb.fw.net.common.util.ByteBufExtractor;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Slf4j
@ConfigurationProperties(prefix = "network.simulator.tcp-message.fixed-length.extractor", ignoreUnknownFields = true)
public class FixedlengthTestExtractor {
  /**
   * Start offsets of the message ID; element 0 serves both reading and writing.
   */
  int[] messageId;
  int[] messageIdLen;
  int[] workCode;
  int[] workCodeLen;


  public String extractMessageId(ByteBuf buf) {
    return ByteBufExtractor.getString(buf, messageId[0], messageIdLen[0]);
  }

  /**
   * setBytes writes at an absolute index without moving the reader or writer index, and writes the
   * whole array: with messageId [10], a 3-byte ID fills bytes 10 to 12 whatever messageIdLen says.
   */
  public void injectMessageId(ByteBuf buf, byte[] bytes) {
    buf.setBytes(messageId[0], bytes);
  }

  public String extractWorkCode(ByteBuf buf) {
    return ByteBufExtractor.getString(buf, workCode[0], workCodeLen[0]);
  }

  @Override
  public String toString() {
    return "FixedlengthTestExtractor(messageId=" + Arrays.toString(this.getMessageId()) + ", messageIdLen=" + Arrays.toString(this.getMessageIdLen()) + ", workCode=" + Arrays.toString(this.getWorkCode()) + ", workCodeLen=" + Arrays.toString(this.getWorkCodeLen()) + ")";
  }

  public void setMessageId(final int[] messageId) {
    this.messageId = messageId;
  }

  public int[] getMessageId() {
    return this.messageId;
  }

  public void setMessageIdLen(final int[] messageIdLen) {
    this.messageIdLen = messageIdLen;
  }

  public int[] getMessageIdLen() {
    return this.messageIdLen;
  }

  public void setWorkCode(final int[] workCode) {
    this.workCode = workCode;
  }

  public int[] getWorkCode() {
    return this.workCode;
  }

  public void setWorkCodeLen(final int[] workCodeLen) {
    this.workCodeLen = workCodeLen;
  }

  public int[] getWorkCodeLen() {
    return this.workCodeLen;
  }
}

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.RepeatedFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Result {
    private Result() {
    }

    public static void registerAllExtensions(
            ExtensionRegistry registry) {
        registerAllExtensions(
                (ExtensionRegistryLite) registry);
    }

    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }

    /**
     * Protobuf type {@code msgs}
     */
    public static final class msgs extends
            GeneratedMessageV3 implements
            msgsOrBuilder {

        public static final int DEVICE_FIELD_NUMBER = 7;
        private static final long serialVersionUID = 0L;
        private static final msgs DEFAULT_INSTANCE;
        @Deprecated
        public static final Parser<msgs> PARSER
                = new AbstractParser<msgs>() {
            public msgs parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new msgs(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new msgs();
        }

        private byte memoizedIsInitialized = -1;
        private List<device> device_;

        // Use msgs.newBuilder() to construct.
        private msgs(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private msgs() {
            device_ = Collections.emptyList();
        }

        private msgs(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }

            int mutable_bitField0_ = 0;
            UnknownFieldSet.Builder unknownFields
                    = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 58: {
                            if (!((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                                device_ = new ArrayList<device>();
                                mutable_bitField0_ |= 0x00000001;
                            }
                            device_.add(
                                    input.readMessage(device.PARSER, extensionRegistry));
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                if (((mutable_bitField0_ & 0x00000001) == 0x00000001)) {
                    device_ = Collections.unmodifiableList(device_);
                }
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Result.internal_static_msgs_descriptor;
        }

        public static msgs parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static msgs parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static msgs parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static msgs parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static msgs parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static msgs parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static msgs parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static msgs parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static msgs parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static msgs parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static msgs parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static msgs parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static msgs getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<msgs> parser() {
            return PARSER;
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Result.internal_static_msgs_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            msgs.class, Builder.class);
        }

        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * repeated .device device = 7;
         */
        public List<device> getDeviceList() {
            return device_;
        }

        /**
         * repeated .device device = 7;
         */
        public List<? extends deviceOrBuilder>
        getDeviceOrBuilderList() {
            return device_;
        }

        /**
         * repeated .device device = 7;
         */
        public int getDeviceCount() {
            return device_.size();
        }

        /**
         * repeated .device device = 7;
         */
        public device getDevice(int index) {
            return device_.get(index);
        }

        /**
         * repeated .device device = 7;
         */
        public deviceOrBuilder getDeviceOrBuilder(
                int index) {
            return device_.get(index);
        }

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            for (int i = 0; i < device_.size(); i++) {
                output.writeMessage(7, device_.get(i));
            }
            unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            for (int i = 0; i < device_.size(); i++) {
                size += CodedOutputStream
                        .computeMessageSize(7, device_.get(i));
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof msgs)) {
                return super.equals(obj);
            }
            msgs other = (msgs) obj;

            if (!getDeviceList()
                    .equals(other.getDeviceList())) return false;
            if (!unknownFields.equals(other.unknownFields)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (getDeviceCount() > 0) {
                hash = (37 * hash) + DEVICE_FIELD_NUMBER;
                hash = (53 * hash) + getDeviceList().hashCode();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(msgs prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public Parser<msgs> getParserForType() {
            return PARSER;
        }

        public msgs getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Protobuf type {@code msgs}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                msgsOrBuilder {
            private int bitField0_;
            private List<device> device_ =
                    Collections.emptyList();
            private RepeatedFieldBuilderV3<
                    device, device.Builder, deviceOrBuilder> deviceBuilder_;

            // Construct using msgs.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return Result.internal_static_msgs_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Result.internal_static_msgs_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                msgs.class, msgs.Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (msgs.alwaysUseFieldBuilders) {
                    getDeviceFieldBuilder();
                }
            }

            public Builder clear() {
                super.clear();
                if (deviceBuilder_ == null) {
                    device_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                } else {
                    deviceBuilder_.clear();
                }
                return this;
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return Result.internal_static_msgs_descriptor;
            }

            public msgs getDefaultInstanceForType() {
                return msgs.getDefaultInstance();
            }

            public msgs build() {
                msgs result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public msgs buildPartial() {
                msgs result = new msgs(this);
                int from_bitField0_ = bitField0_;
                if (deviceBuilder_ == null) {
                    if (((bitField0_ & 0x00000001) == 0x00000001)) {
                        device_ = Collections.unmodifiableList(device_);
                        bitField0_ = (bitField0_ & ~0x00000001);
                    }
                    result.device_ = device_;
                } else {
                    result.device_ = deviceBuilder_.build();
                }
                onBuilt();
                return result;
            }

            public Builder clone() {
                return (Builder) super.clone();
            }

            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.setField(field, value);
            }

            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder
            mergeFrom(Message other) {
                if (other instanceof msgs) {
                    return mergeFrom((msgs) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(msgs other) {
                if (other == msgs.getDefaultInstance()) {
                    return this;
                }
                if (deviceBuilder_ == null) {
                    if (!other.device_.isEmpty()) {
                        if (device_.isEmpty()) {
                            device_ = other.device_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                        } else {
                            ensureDeviceIsMutable();
                            device_.addAll(other.device_);
                        }
                        onChanged();
                    }
                } else {
                    if (!other.device_.isEmpty()) {
                        if (deviceBuilder_.isEmpty()) {
                            deviceBuilder_.dispose();
                            deviceBuilder_ = null;
                            device_ = other.device_;
                            bitField0_ = (bitField0_ & ~0x00000001);
                            deviceBuilder_ =
                                    msgs.alwaysUseFieldBuilders
                                            ? getDeviceFieldBuilder() : null;
                        } else {
                            deviceBuilder_.addAllMessages(other.device_);
                        }
                    }
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                msgs parsedMessage = null;
                try {
                    parsedMessage =
                            msgs.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (msgs) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            private void ensureDeviceIsMutable() {
                if (!((bitField0_ & 0x00000001) == 0x00000001)) {
                    device_ = new ArrayList<device>(device_);
                    bitField0_ |= 0x00000001;
                }
            }

            /**
             * repeated .device device = 7;
             */
            public List<device> getDeviceList() {
                if (deviceBuilder_ == null) {
                    return Collections.unmodifiableList(device_);
                } else {
                    return deviceBuilder_.getMessageList();
                }
            }

            /**
             * repeated .device device = 7;
             */
            public int getDeviceCount() {
                if (deviceBuilder_ == null) {
                    return device_.size();
                } else {
                    return deviceBuilder_.getCount();
                }
            }

            /**
             * repeated .device device = 7;
             */
            public device getDevice(int index) {
                if (deviceBuilder_ == null) {
                    return device_.get(index);
                } else {
                    return deviceBuilder_.getMessage(index);
                }
            }

            /**
             * repeated .device device = 7;
             */
            public Builder setDevice(
                    int index, device value) {
                if (deviceBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureDeviceIsMutable();
                    device_.set(index, value);
                    onChanged();
                } else {
                    deviceBuilder_.setMessage(index, value);
                }
                return this;
            }

            /**
             * repeated .device device = 7;
             */
            public Builder setDevice(
                    int index, device.Builder builderForValue) {
                if (deviceBuilder_ == null) {
                    ensureDeviceIsMutable();
                    device_.set(index, builderForValue.build());
                    onChanged();
                } else {
                    deviceBuilder_.setMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * repeated .device device = 7;
             */
            public Builder addDevice(device value) {
                if (deviceBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureDeviceIsMutable();
                    device_.add(value);
                    onChanged();
                } else {
                    deviceBuilder_.addMessage(value);
                }
                return this;
            }

            /**
             * repeated .device device = 7;
             */
            public Builder addDevice(
                    int index, device value) {
                if (deviceBuilder_ == null) {
                    if (value == null) {
                        throw new NullPointerException();
                    }
                    ensureDeviceIsMutable();
                    device_.add(index, value);
                    onChanged();
                } else {
                    deviceBuilder_.addMessage(index, value);
                }
                return this;
            }

            /**
             * repeated .device device = 7;
             */
            public Builder addDevice(
                    device.Builder builderForValue) {
                if (deviceBuilder_ == null) {
                    ensureDeviceIsMutable();
                    device_.add(builderForValue.build());
                    onChanged();
                } else {
                    deviceBuilder_.addMessage(builderForValue.build());
                }
                return this;
            }

            /**
             * repeated .device device = 7;
             */
            public Builder addDevice(
                    int index, device.Builder builderForValue) {
                if (deviceBuilder_ == null) {
                    ensureDeviceIsMutable();
                    device_.add(index, builderForValue.build());
                    onChanged();
                } else {
                    deviceBuilder_.addMessage(index, builderForValue.build());
                }
                return this;
            }

            /**
             * repeated .device device = 7;
             */
            public Builder addAllDevice(
                    Iterable<? extends device> values) {
                if (deviceBuilder_ == null) {
                    ensureDeviceIsMutable();
                    AbstractMessageLite.Builder.addAll(
                            values, device_);
                    onChanged();
                } else {
                    deviceBuilder_.addAllMessages(values);
                }
                return this;
            }

            /**
             * repeated .device device = 7;
             */
            public Builder clearDevice() {
                if (deviceBuilder_ == null) {
                    device_ = Collections.emptyList();
                    bitField0_ = (bitField0_ & ~0x00000001);
                    onChanged();
                } else {
                    deviceBuilder_.clear();
                }
                return this;
            }

            /**
             * repeated .device device = 7;
             */
            public Builder removeDevice(int index) {
                if (deviceBuilder_ == null) {
                    ensureDeviceIsMutable();
                    device_.remove(index);
                    onChanged();
                } else {
                    deviceBuilder_.remove(index);
                }
                return this;
            }

            /**
             * repeated .device device = 7;
             */
            public device.Builder getDeviceBuilder(
                    int index) {
                return getDeviceFieldBuilder().getBuilder(index);
            }

            /**
             * repeated .device device = 7;
             */
            public deviceOrBuilder getDeviceOrBuilder(
                    int index) {
                if (deviceBuilder_ == null) {
                    return device_.get(index);
                } else {
                    return deviceBuilder_.getMessageOrBuilder(index);
                }
            }

            /**
             * repeated .device device = 7;
             */
            public List<? extends deviceOrBuilder>
            getDeviceOrBuilderList() {
                if (deviceBuilder_ != null) {
                    return deviceBuilder_.getMessageOrBuilderList();
                } else {
                    return Collections.unmodifiableList(device_);
                }
            }

            /**
             * repeated .device device = 7;
             */
            public device.Builder addDeviceBuilder() {
                return getDeviceFieldBuilder().addBuilder(
                        device.getDefaultInstance());
            }

            /**
             * repeated .device device = 7;
             */
            public device.Builder addDeviceBuilder(
                    int index) {
                return getDeviceFieldBuilder().addBuilder(
                        index, device.getDefaultInstance());
            }

            /**
             * repeated .device device = 7;
             */
            public List<device.Builder>
            getDeviceBuilderList() {
                return getDeviceFieldBuilder().getBuilderList();
            }

            private RepeatedFieldBuilderV3<
                    device, device.Builder, deviceOrBuilder>
            getDeviceFieldBuilder() {
                if (deviceBuilder_ == null) {
                    deviceBuilder_ = new RepeatedFieldBuilderV3<
                            device, device.Builder, deviceOrBuilder>(
                            device_,
                            ((bitField0_ & 0x00000001) == 0x00000001),
                            getParentForChildren(),
                            isClean());
                    device_ = null;
                }
                return deviceBuilder_;
            }

            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }

    }

    /**
     * Protobuf type {@code device}
     */
    public static final class device extends
            GeneratedMessageV3 implements
            deviceOrBuilder {

        public static final int DEVICEID_FIELD_NUMBER = 8;
        public static final int TIME1_FIELD_NUMBER = 9;
        public static final int TIME2_FIELD_NUMBER = 10;
        public static final int BRAND_FIELD_NUMBER = 13;
        public static final int UNKNOWN_FIELD_NUMBER = 14;
        public static final int INDEX_FIELD_NUMBER = 15;
        public static final int UNKNOWN1_FIELD_NUMBER = 16;
        public static final int MODEL_FIELD_NUMBER = 17;
        public static final int TIME3_FIELD_NUMBER = 19;
        public static final int UNKNOWN2_FIELD_NUMBER = 24;
        public static final int TIME4_FIELD_NUMBER = 27;
        public static final int UNKNOWN3_FIELD_NUMBER = 33;
        public static final int UNKNOWN4_FIELD_NUMBER = 36;
        public static final int MANUFACTURER_FIELD_NUMBER = 41;
        private static final long serialVersionUID = 0L;
        private static final device DEFAULT_INSTANCE;
        @Deprecated
        public static final Parser<device> PARSER
                = new AbstractParser<device>() {
            public device parsePartialFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws InvalidProtocolBufferException {
                return new device(input, extensionRegistry);
            }
        };

        static {
            DEFAULT_INSTANCE = new device();
        }

        private byte memoizedIsInitialized = -1;
        private long deviceId_;
        private long time1_;
        private long time2_;
        private volatile Object brand_;
        private ByteString unknown_;
        private int index_;
        private int unknown1_;
        private volatile Object model_;
        private long time3_;
        private int unknown2_;
        private long time4_;
        private int unknown3_;
        private int unknown4_;
        private volatile Object manufacturer_;
        private int bitField0_;

        // Use device.newBuilder() to construct.
        private device(GeneratedMessageV3.Builder<?> builder) {
            super(builder);
        }

        private device() {
            deviceId_ = 0L;
            time1_ = 0L;
            time2_ = 0L;
            brand_ = "";
            unknown_ = ByteString.EMPTY;
            index_ = 0;
            unknown1_ = 0;
            model_ = "";
            time3_ = 0L;
            unknown2_ = 0;
            time4_ = 0L;
            unknown3_ = 0;
            unknown4_ = 0;
            manufacturer_ = "";
        }

        private device(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            this();
            if (extensionRegistry == null) {
                throw new NullPointerException();
            }

            UnknownFieldSet.Builder unknownFields
                    = UnknownFieldSet.newBuilder();
            try {
                boolean done = false;
                while (!done) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            done = true;
                            break;
                        default: {
                            if (!parseUnknownField(
                                    input, unknownFields, extensionRegistry, tag)) {
                                done = true;
                            }
                            break;
                        }
                        case 64: {
                            bitField0_ |= 0x00000001;
                            deviceId_ = input.readInt64();
                            break;
                        }
                        case 72: {
                            bitField0_ |= 0x00000002;
                            time1_ = input.readInt64();
                            break;
                        }
                        case 80: {
                            bitField0_ |= 0x00000004;
                            time2_ = input.readInt64();
                            break;
                        }
                        case 106: {
                            ByteString bs = input.readBytes();
                            bitField0_ |= 0x00000008;
                            brand_ = bs;
                            break;
                        }
                        case 114: {
                            bitField0_ |= 0x00000010;
                            unknown_ = input.readBytes();
                            break;
                        }
                        case 120: {
                            bitField0_ |= 0x00000020;
                            index_ = input.readInt32();
                            break;
                        }
                        case 128: {
                            bitField0_ |= 0x00000040;
                            unknown1_ = input.readInt32();
                            break;
                        }
                        case 138: {
                            ByteString bs = input.readBytes();
                            bitField0_ |= 0x00000080;
                            model_ = bs;
                            break;
                        }
                        case 152: {
                            bitField0_ |= 0x00000100;
                            time3_ = input.readInt64();
                            break;
                        }
                        case 192: {
                            bitField0_ |= 0x00000200;
                            unknown2_ = input.readInt32();
                            break;
                        }
                        case 216: {
                            bitField0_ |= 0x00000400;
                            time4_ = input.readInt64();
                            break;
                        }
                        case 264: {
                            bitField0_ |= 0x00000800;
                            unknown3_ = input.readInt32();
                            break;
                        }
                        case 288: {
                            bitField0_ |= 0x00001000;
                            unknown4_ = input.readInt32();
                            break;
                        }
                        case 330: {
                            ByteString bs = input.readBytes();
                            bitField0_ |= 0x00002000;
                            manufacturer_ = bs;
                            break;
                        }
                    }
                }
            } catch (InvalidProtocolBufferException e) {
                throw e.setUnfinishedMessage(this);
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(
                        e).setUnfinishedMessage(this);
            } finally {
                this.unknownFields = unknownFields.build();
                makeExtensionsImmutable();
            }
        }

        public static final Descriptors.Descriptor
        getDescriptor() {
            return Result.internal_static_device_descriptor;
        }

        public static device parseFrom(
                ByteBuffer data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static device parseFrom(
                ByteBuffer data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static device parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static device parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static device parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static device parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static device parseFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static device parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static device parseDelimitedFrom(InputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input);
        }

        public static device parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static device parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input);
        }

        public static device parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageV3
                    .parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static device getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<device> parser() {
            return PARSER;
        }

        protected FieldAccessorTable
        internalGetFieldAccessorTable() {
            return Result.internal_static_device_fieldAccessorTable
                    .ensureFieldAccessorsInitialized(
                            device.class, Builder.class);
        }

        public final UnknownFieldSet
        getUnknownFields() {
            return this.unknownFields;
        }

        /**
         * optional int64 deviceId = 8;
         */
        public boolean hasDeviceId() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        /**
         * optional int64 deviceId = 8;
         */
        public long getDeviceId() {
            return deviceId_;
        }

        /**
         * optional int64 time1 = 9;
         */
        public boolean hasTime1() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        /**
         * optional int64 time1 = 9;
         */
        public long getTime1() {
            return time1_;
        }

        /**
         * optional int64 time2 = 10;
         */
        public boolean hasTime2() {
            return ((bitField0_ & 0x00000004) == 0x00000004);
        }

        /**
         * optional int64 time2 = 10;
         */
        public long getTime2() {
            return time2_;
        }

        /**
         * optional string brand = 13;
         */
        public boolean hasBrand() {
            return ((bitField0_ & 0x00000008) == 0x00000008);
        }

        /**
         * optional string brand = 13;
         */
        public String getBrand() {
            Object ref = brand_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    brand_ = s;
                }
                return s;
            }
        }

        /**
         * optional string brand = 13;
         */
        public ByteString
        getBrandBytes() {
            Object ref = brand_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                brand_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * optional bytes unknown = 14;
         */
        public boolean hasUnknown() {
            return ((bitField0_ & 0x00000010) == 0x00000010);
        }

        /**
         * optional bytes unknown = 14;
         */
        public ByteString getUnknown() {
            return unknown_;
        }

        /**
         * optional int32 index = 15;
         */
        public boolean hasIndex() {
            return ((bitField0_ & 0x00000020) == 0x00000020);
        }

        /**
         * optional int32 index = 15;
         */
        public int getIndex() {
            return index_;
        }

        /**
         * optional int32 unknown1 = 16;
         */
        public boolean hasUnknown1() {
            return ((bitField0_ & 0x00000040) == 0x00000040);
        }

        /**
         * optional int32 unknown1 = 16;
         */
        public int getUnknown1() {
            return unknown1_;
        }

        /**
         * optional string model = 17;
         */
        public boolean hasModel() {
            return ((bitField0_ & 0x00000080) == 0x00000080);
        }

        /**
         * optional string model = 17;
         */
        public String getModel() {
            Object ref = model_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    model_ = s;
                }
                return s;
            }
        }

        /**
         * optional string model = 17;
         */
        public ByteString
        getModelBytes() {
            Object ref = model_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                model_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        /**
         * optional int64 time3 = 19;
         */
        public boolean hasTime3() {
            return ((bitField0_ & 0x00000100) == 0x00000100);
        }

        /**
         * optional int64 time3 = 19;
         */
        public long getTime3() {
            return time3_;
        }

        /**
         * optional int32 unknown2 = 24;
         */
        public boolean hasUnknown2() {
            return ((bitField0_ & 0x00000200) == 0x00000200);
        }

        /**
         * optional int32 unknown2 = 24;
         */
        public int getUnknown2() {
            return unknown2_;
        }

        /**
         * optional int64 time4 = 27;
         */
        public boolean hasTime4() {
            return ((bitField0_ & 0x00000400) == 0x00000400);
        }

        /**
         * optional int64 time4 = 27;
         */
        public long getTime4() {
            return time4_;
        }

        /**
         * optional int32 unknown3 = 33;
         */
        public boolean hasUnknown3() {
            return ((bitField0_ & 0x00000800) == 0x00000800);
        }

        /**
         * optional int32 unknown3 = 33;
         */
        public int getUnknown3() {
            return unknown3_;
        }

        /**
         * optional int32 unknown4 = 36;
         */
        public boolean hasUnknown4() {
            return ((bitField0_ & 0x00001000) == 0x00001000);
        }

        /**
         * optional int32 unknown4 = 36;
         */
        public int getUnknown4() {
            return unknown4_;
        }

        /**
         * optional string manufacturer = 41;
         */
        public boolean hasManufacturer() {
            return ((bitField0_ & 0x00002000) == 0x00002000);
        }

        /**
         * optional string manufacturer = 41;
         */
        public String getManufacturer() {
            Object ref = manufacturer_;
            if (ref instanceof String) {
                return (String) ref;
            } else {
                ByteString bs =
                        (ByteString) ref;
                String s = bs.toStringUtf8();
                if (bs.isValidUtf8()) {
                    manufacturer_ = s;
                }
                return s;
            }
        }

        /**
         * optional string manufacturer = 41;
         */
        public ByteString
        getManufacturerBytes() {
            Object ref = manufacturer_;
            if (ref instanceof String) {
                ByteString b =
                        ByteString.copyFromUtf8((String) ref);
                manufacturer_ = b;
                return b;
            } else {
                return (ByteString) ref;
            }
        }

        public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized == 1) return true;
            if (isInitialized == 0) return false;

            memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output)
                throws IOException {
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeInt64(8, deviceId_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeInt64(9, time1_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                output.writeInt64(10, time2_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                GeneratedMessageV3.writeString(output, 13, brand_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                output.writeBytes(14, unknown_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                output.writeInt32(15, index_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                output.writeInt32(16, unknown1_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                GeneratedMessageV3.writeString(output, 17, model_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                output.writeInt64(19, time3_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                output.writeInt32(24, unknown2_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                output.writeInt64(27, time4_);
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                output.writeInt32(33, unknown3_);
            }
            if (((bitField0_ & 0x00001000) == 0x00001000)) {
                output.writeInt32(36, unknown4_);
            }
            if (((bitField0_ & 0x00002000) == 0x00002000)) {
                GeneratedMessageV3.writeString(output, 41, manufacturer_);
            }
            unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = memoizedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                size += CodedOutputStream
                        .computeInt64Size(8, deviceId_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeInt64Size(9, time1_);
            }
            if (((bitField0_ & 0x00000004) == 0x00000004)) {
                size += CodedOutputStream
                        .computeInt64Size(10, time2_);
            }
            if (((bitField0_ & 0x00000008) == 0x00000008)) {
                size += GeneratedMessageV3.computeStringSize(13, brand_);
            }
            if (((bitField0_ & 0x00000010) == 0x00000010)) {
                size += CodedOutputStream
                        .computeBytesSize(14, unknown_);
            }
            if (((bitField0_ & 0x00000020) == 0x00000020)) {
                size += CodedOutputStream
                        .computeInt32Size(15, index_);
            }
            if (((bitField0_ & 0x00000040) == 0x00000040)) {
                size += CodedOutputStream
                        .computeInt32Size(16, unknown1_);
            }
            if (((bitField0_ & 0x00000080) == 0x00000080)) {
                size += GeneratedMessageV3.computeStringSize(17, model_);
            }
            if (((bitField0_ & 0x00000100) == 0x00000100)) {
                size += CodedOutputStream
                        .computeInt64Size(19, time3_);
            }
            if (((bitField0_ & 0x00000200) == 0x00000200)) {
                size += CodedOutputStream
                        .computeInt32Size(24, unknown2_);
            }
            if (((bitField0_ & 0x00000400) == 0x00000400)) {
                size += CodedOutputStream
                        .computeInt64Size(27, time4_);
            }
            if (((bitField0_ & 0x00000800) == 0x00000800)) {
                size += CodedOutputStream
                        .computeInt32Size(33, unknown3_);
            }
            if (((bitField0_ & 0x00001000) == 0x00001000)) {
                size += CodedOutputStream
                        .computeInt32Size(36, unknown4_);
            }
            if (((bitField0_ & 0x00002000) == 0x00002000)) {
                size += GeneratedMessageV3.computeStringSize(41, manufacturer_);
            }
            size += unknownFields.getSerializedSize();
            memoizedSize = size;
            return size;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof device)) {
                return super.equals(obj);
            }
            device other = (device) obj;

            if (hasDeviceId() != other.hasDeviceId()) return false;
            if (hasDeviceId()) {
                if (getDeviceId()
                        != other.getDeviceId()) return false;
            }
            if (hasTime1() != other.hasTime1()) return false;
            if (hasTime1()) {
                if (getTime1()
                        != other.getTime1()) return false;
            }
            if (hasTime2() != other.hasTime2()) return false;
            if (hasTime2()) {
                if (getTime2()
                        != other.getTime2()) return false;
            }
            if (hasBrand() != other.hasBrand()) return false;
            if (hasBrand()) {
                if (!getBrand()
                        .equals(other.getBrand())) return false;
            }
            if (hasUnknown() != other.hasUnknown()) return false;
            if (hasUnknown()) {
                if (!getUnknown()
                        .equals(other.getUnknown())) return false;
            }
            if (hasIndex() != other.hasIndex()) return false;
            if (hasIndex()) {
                if (getIndex()
                        != other.getIndex()) return false;
            }
            if (hasUnknown1() != other.hasUnknown1()) return false;
            if (hasUnknown1()) {
                if (getUnknown1()
                        != other.getUnknown1()) return false;
            }
            if (hasModel() != other.hasModel()) return false;
            if (hasModel()) {
                if (!getModel()
                        .equals(other.getModel())) return false;
            }
            if (hasTime3() != other.hasTime3()) return false;
            if (hasTime3()) {
                if (getTime3()
                        != other.getTime3()) return false;
            }
            if (hasUnknown2() != other.hasUnknown2()) return false;
            if (hasUnknown2()) {
                if (getUnknown2()
                        != other.getUnknown2()) return false;
            }
            if (hasTime4() != other.hasTime4()) return false;
            if (hasTime4()) {
                if (getTime4()
                        != other.getTime4()) return false;
            }
            if (hasUnknown3() != other.hasUnknown3()) return false;
            if (hasUnknown3()) {
                if (getUnknown3()
                        != other.getUnknown3()) return false;
            }
            if (hasUnknown4() != other.hasUnknown4()) return false;
            if (hasUnknown4()) {
                if (getUnknown4()
                        != other.getUnknown4()) return false;
            }
            if (hasManufacturer() != other.hasManufacturer()) return false;
            if (hasManufacturer()) {
                if (!getManufacturer()
                        .equals(other.getManufacturer())) return false;
            }
            if (!unknownFields.equals(other.unknownFields)) return false;
            return true;
        }

        @Override
        public int hashCode() {
            if (memoizedHashCode != 0) {
                return memoizedHashCode;
            }
            int hash = 41;
            hash = (19 * hash) + getDescriptor().hashCode();
            if (hasDeviceId()) {
                hash = (37 * hash) + DEVICEID_FIELD_NUMBER;
                hash = (53 * hash) + Internal.hashLong(
                        getDeviceId());
            }
            if (hasTime1()) {
                hash = (37 * hash) + TIME1_FIELD_NUMBER;
                hash = (53 * hash) + Internal.hashLong(
                        getTime1());
            }
            if (hasTime2()) {
                hash = (37 * hash) + TIME2_FIELD_NUMBER;
                hash = (53 * hash) + Internal.hashLong(
                        getTime2());
            }
            if (hasBrand()) {
                hash = (37 * hash) + BRAND_FIELD_NUMBER;
                hash = (53 * hash) + getBrand().hashCode();
            }
            if (hasUnknown()) {
                hash = (37 * hash) + UNKNOWN_FIELD_NUMBER;
                hash = (53 * hash) + getUnknown().hashCode();
            }
            if (hasIndex()) {
                hash = (37 * hash) + INDEX_FIELD_NUMBER;
                hash = (53 * hash) + getIndex();
            }
            if (hasUnknown1()) {
                hash = (37 * hash) + UNKNOWN1_FIELD_NUMBER;
                hash = (53 * hash) + getUnknown1();
            }
            if (hasModel()) {
                hash = (37 * hash) + MODEL_FIELD_NUMBER;
                hash = (53 * hash) + getModel().hashCode();
            }
            if (hasTime3()) {
                hash = (37 * hash) + TIME3_FIELD_NUMBER;
                hash = (53 * hash) + Internal.hashLong(
                        getTime3());
            }
            if (hasUnknown2()) {
                hash = (37 * hash) + UNKNOWN2_FIELD_NUMBER;
                hash = (53 * hash) + getUnknown2();
            }
            if (hasTime4()) {
                hash = (37 * hash) + TIME4_FIELD_NUMBER;
                hash = (53 * hash) + Internal.hashLong(
                        getTime4());
            }
            if (hasUnknown3()) {
                hash = (37 * hash) + UNKNOWN3_FIELD_NUMBER;
                hash = (53 * hash) + getUnknown3();
            }
            if (hasUnknown4()) {
                hash = (37 * hash) + UNKNOWN4_FIELD_NUMBER;
                hash = (53 * hash) + getUnknown4();
            }
            if (hasManufacturer()) {
                hash = (37 * hash) + MANUFACTURER_FIELD_NUMBER;
                hash = (53 * hash) + getManufacturer().hashCode();
            }
            hash = (29 * hash) + unknownFields.hashCode();
            memoizedHashCode = hash;
            return hash;
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(device prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE
                    ? new Builder() : new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(
                BuilderParent parent) {
            Builder builder = new Builder(parent);
            return builder;
        }

        public Parser<device> getParserForType() {
            return PARSER;
        }

        public device getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        /**
         * Protobuf type {@code device}
         */
        public static final class Builder extends
                GeneratedMessageV3.Builder<Builder> implements
                deviceOrBuilder {
            private int bitField0_;
            private long deviceId_;
            private long time1_;
            private long time2_;
            private Object brand_ = "";
            private ByteString unknown_ = ByteString.EMPTY;
            private int index_;
            private int unknown1_;
            private Object model_ = "";
            private long time3_;
            private int unknown2_;
            private long time4_;
            private int unknown3_;
            private int unknown4_;
            private Object manufacturer_ = "";

            // Construct using device.newBuilder()
            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(
                    BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            public static final Descriptors.Descriptor
            getDescriptor() {
                return Result.internal_static_device_descriptor;
            }

            protected FieldAccessorTable
            internalGetFieldAccessorTable() {
                return Result.internal_static_device_fieldAccessorTable
                        .ensureFieldAccessorsInitialized(
                                device.class, device.Builder.class);
            }

            private void maybeForceBuilderInitialization() {
                if (device.alwaysUseFieldBuilders) {
                }
            }

            public Builder clear() {
                super.clear();
                deviceId_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000001);
                time1_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000002);
                time2_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000004);
                brand_ = "";
                bitField0_ = (bitField0_ & ~0x00000008);
                unknown_ = ByteString.EMPTY;
                bitField0_ = (bitField0_ & ~0x00000010);
                index_ = 0;
                bitField0_ = (bitField0_ & ~0x00000020);
                unknown1_ = 0;
                bitField0_ = (bitField0_ & ~0x00000040);
                model_ = "";
                bitField0_ = (bitField0_ & ~0x00000080);
                time3_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000100);
                unknown2_ = 0;
                bitField0_ = (bitField0_ & ~0x00000200);
                time4_ = 0L;
                bitField0_ = (bitField0_ & ~0x00000400);
                unknown3_ = 0;
                bitField0_ = (bitField0_ & ~0x00000800);
                unknown4_ = 0;
                bitField0_ = (bitField0_ & ~0x00001000);
                manufacturer_ = "";
                bitField0_ = (bitField0_ & ~0x00002000);
                return this;
            }

            public Descriptors.Descriptor
            getDescriptorForType() {
                return Result.internal_static_device_descriptor;
            }

            public device getDefaultInstanceForType() {
                return device.getDefaultInstance();
            }

            public device build() {
                device result = buildPartial();
                if (!result.isInitialized()) {
                    throw newUninitializedMessageException(result);
                }
                return result;
            }

            public device buildPartial() {
                device result = new device(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if (((from_bitField0_ & 0x00000001) == 0x00000001)) {
                    to_bitField0_ |= 0x00000001;
                }
                result.deviceId_ = deviceId_;
                if (((from_bitField0_ & 0x00000002) == 0x00000002)) {
                    to_bitField0_ |= 0x00000002;
                }
                result.time1_ = time1_;
                if (((from_bitField0_ & 0x00000004) == 0x00000004)) {
                    to_bitField0_ |= 0x00000004;
                }
                result.time2_ = time2_;
                if (((from_bitField0_ & 0x00000008) == 0x00000008)) {
                    to_bitField0_ |= 0x00000008;
                }
                result.brand_ = brand_;
                if (((from_bitField0_ & 0x00000010) == 0x00000010)) {
                    to_bitField0_ |= 0x00000010;
                }
                result.unknown_ = unknown_;
                if (((from_bitField0_ & 0x00000020) == 0x00000020)) {
                    to_bitField0_ |= 0x00000020;
                }
                result.index_ = index_;
                if (((from_bitField0_ & 0x00000040) == 0x00000040)) {
                    to_bitField0_ |= 0x00000040;
                }
                result.unknown1_ = unknown1_;
                if (((from_bitField0_ & 0x00000080) == 0x00000080)) {
                    to_bitField0_ |= 0x00000080;
                }
                result.model_ = model_;
                if (((from_bitField0_ & 0x00000100) == 0x00000100)) {
                    to_bitField0_ |= 0x00000100;
                }
                result.time3_ = time3_;
                if (((from_bitField0_ & 0x00000200) == 0x00000200)) {
                    to_bitField0_ |= 0x00000200;
                }
                result.unknown2_ = unknown2_;
                if (((from_bitField0_ & 0x00000400) == 0x00000400)) {
                    to_bitField0_ |= 0x00000400;
                }
                result.time4_ = time4_;
                if (((from_bitField0_ & 0x00000800) == 0x00000800)) {
                    to_bitField0_ |= 0x00000800;
                }
                result.unknown3_ = unknown3_;
                if (((from_bitField0_ & 0x00001000) == 0x00001000)) {
                    to_bitField0_ |= 0x00001000;
                }
                result.unknown4_ = unknown4_;
                if (((from_bitField0_ & 0x00002000) == 0x00002000)) {
                    to_bitField0_ |= 0x00002000;
                }
                result.manufacturer_ = manufacturer_;
                result.bitField0_ = to_bitField0_;
                onBuilt();
                return result;
            }

            public Builder clone() {
                return (Builder) super.clone();
            }

            public Builder setField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.setField(field, value);
            }

            public Builder clearField(
                    Descriptors.FieldDescriptor field) {
                return (Builder) super.clearField(field);
            }

            public Builder clearOneof(
                    Descriptors.OneofDescriptor oneof) {
                return (Builder) super.clearOneof(oneof);
            }

            public Builder setRepeatedField(
                    Descriptors.FieldDescriptor field,
                    int index, Object value) {
                return (Builder) super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(
                    Descriptors.FieldDescriptor field,
                    Object value) {
                return (Builder) super.addRepeatedField(field, value);
            }

            public Builder
            mergeFrom(Message other) {
                if (other instanceof device) {
                    return mergeFrom((device) other);
                } else {
                    super.mergeFrom(other);
                    return this;
                }
            }

            public Builder mergeFrom(device other) {
                if (other == device.getDefaultInstance()) {
                    return this;
                }
                if (other.hasDeviceId()) {
                    setDeviceId(other.getDeviceId());
                }
                if (other.hasTime1()) {
                    setTime1(other.getTime1());
                }
                if (other.hasTime2()) {
                    setTime2(other.getTime2());
                }
                if (other.hasBrand()) {
                    bitField0_ |= 0x00000008;
                    brand_ = other.brand_;
                    onChanged();
                }
                if (other.hasUnknown()) {
                    setUnknown(other.getUnknown());
                }
                if (other.hasIndex()) {
                    setIndex(other.getIndex());
                }
                if (other.hasUnknown1()) {
                    setUnknown1(other.getUnknown1());
                }
                if (other.hasModel()) {
                    bitField0_ |= 0x00000080;
                    model_ = other.model_;
                    onChanged();
                }
                if (other.hasTime3()) {
                    setTime3(other.getTime3());
                }
                if (other.hasUnknown2()) {
                    setUnknown2(other.getUnknown2());
                }
                if (other.hasTime4()) {
                    setTime4(other.getTime4());
                }
                if (other.hasUnknown3()) {
                    setUnknown3(other.getUnknown3());
                }
                if (other.hasUnknown4()) {
                    setUnknown4(other.getUnknown4());
                }
                if (other.hasManufacturer()) {
                    bitField0_ |= 0x00002000;
                    manufacturer_ = other.manufacturer_;
                    onChanged();
                }
                this.mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(
                    CodedInputStream input,
                    ExtensionRegistryLite extensionRegistry)
                    throws IOException {
                device parsedMessage = null;
                try {
                    parsedMessage =
                            device.PARSER.parsePartialFrom(input, extensionRegistry);
                } catch (InvalidProtocolBufferException e) {
                    parsedMessage = (device) e.getUnfinishedMessage();
                    throw e.unwrapIOException();
                } finally {
                    if (parsedMessage != null) {
                        mergeFrom(parsedMessage);
                    }
                }
                return this;
            }

            /**
             * optional int64 deviceId = 8;
             */
            public boolean hasDeviceId() {
                return ((bitField0_ & 0x00000001) == 0x00000001);
            }

            /**
             * optional int64 deviceId = 8;
             */
            public long getDeviceId() {
                return deviceId_;
            }

            /**
             * optional int64 deviceId = 8;
             */
            public Builder setDeviceId(long value) {
                bitField0_ |= 0x00000001;
                deviceId_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int64 deviceId = 8;
             */
            public Builder clearDeviceId() {
                bitField0_ = (bitField0_ & ~0x00000001);
                deviceId_ = 0L;
                onChanged();
                return this;
            }

            /**
             * optional int64 time1 = 9;
             */
            public boolean hasTime1() {
                return ((bitField0_ & 0x00000002) == 0x00000002);
            }

            /**
             * optional int64 time1 = 9;
             */
            public long getTime1() {
                return time1_;
            }

            /**
             * optional int64 time1 = 9;
             */
            public Builder setTime1(long value) {
                bitField0_ |= 0x00000002;
                time1_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int64 time1 = 9;
             */
            public Builder clearTime1() {
                bitField0_ = (bitField0_ & ~0x00000002);
                time1_ = 0L;
                onChanged();
                return this;
            }

            /**
             * optional int64 time2 = 10;
             */
            public boolean hasTime2() {
                return ((bitField0_ & 0x00000004) == 0x00000004);
            }

            /**
             * optional int64 time2 = 10;
             */
            public long getTime2() {
                return time2_;
            }

            /**
             * optional int64 time2 = 10;
             */
            public Builder setTime2(long value) {
                bitField0_ |= 0x00000004;
                time2_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int64 time2 = 10;
             */
            public Builder clearTime2() {
                bitField0_ = (bitField0_ & ~0x00000004);
                time2_ = 0L;
                onChanged();
                return this;
            }

            /**
             * optional string brand = 13;
             */
            public boolean hasBrand() {
                return ((bitField0_ & 0x00000008) == 0x00000008);
            }

            /**
             * optional string brand = 13;
             */
            public String getBrand() {
                Object ref = brand_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        brand_ = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * optional string brand = 13;
             */
            public ByteString
            getBrandBytes() {
                Object ref = brand_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8((String) ref);
                    brand_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * optional string brand = 13;
             */
            public Builder setBrand(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000008;
                brand_ = value;
                onChanged();
                return this;
            }

            /**
             * optional string brand = 13;
             */
            public Builder clearBrand() {
                bitField0_ = (bitField0_ & ~0x00000008);
                brand_ = device.getDefaultInstance().getBrand();
                onChanged();
                return this;
            }

            /**
             * optional string brand = 13;
             */
            public Builder setBrandBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000008;
                brand_ = value;
                onChanged();
                return this;
            }

            /**
             * optional bytes unknown = 14;
             */
            public boolean hasUnknown() {
                return ((bitField0_ & 0x00000010) == 0x00000010);
            }

            /**
             * optional bytes unknown = 14;
             */
            public ByteString getUnknown() {
                return unknown_;
            }

            /**
             * optional bytes unknown = 14;
             */
            public Builder setUnknown(ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000010;
                unknown_ = value;
                onChanged();
                return this;
            }

            /**
             * optional bytes unknown = 14;
             */
            public Builder clearUnknown() {
                bitField0_ = (bitField0_ & ~0x00000010);
                unknown_ = device.getDefaultInstance().getUnknown();
                onChanged();
                return this;
            }

            /**
             * optional int32 index = 15;
             */
            public boolean hasIndex() {
                return ((bitField0_ & 0x00000020) == 0x00000020);
            }

            /**
             * optional int32 index = 15;
             */
            public int getIndex() {
                return index_;
            }

            /**
             * optional int32 index = 15;
             */
            public Builder setIndex(int value) {
                bitField0_ |= 0x00000020;
                index_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 index = 15;
             */
            public Builder clearIndex() {
                bitField0_ = (bitField0_ & ~0x00000020);
                index_ = 0;
                onChanged();
                return this;
            }

            /**
             * optional int32 unknown1 = 16;
             */
            public boolean hasUnknown1() {
                return ((bitField0_ & 0x00000040) == 0x00000040);
            }

            /**
             * optional int32 unknown1 = 16;
             */
            public int getUnknown1() {
                return unknown1_;
            }

            /**
             * optional int32 unknown1 = 16;
             */
            public Builder setUnknown1(int value) {
                bitField0_ |= 0x00000040;
                unknown1_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 unknown1 = 16;
             */
            public Builder clearUnknown1() {
                bitField0_ = (bitField0_ & ~0x00000040);
                unknown1_ = 0;
                onChanged();
                return this;
            }

            /**
             * optional string model = 17;
             */
            public boolean hasModel() {
                return ((bitField0_ & 0x00000080) == 0x00000080);
            }

            /**
             * optional string model = 17;
             */
            public String getModel() {
                Object ref = model_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        model_ = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * optional string model = 17;
             */
            public ByteString
            getModelBytes() {
                Object ref = model_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8((String) ref);
                    model_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * optional string model = 17;
             */
            public Builder setModel(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000080;
                model_ = value;
                onChanged();
                return this;
            }

            /**
             * optional string model = 17;
             */
            public Builder clearModel() {
                bitField0_ = (bitField0_ & ~0x00000080);
                model_ = device.getDefaultInstance().getModel();
                onChanged();
                return this;
            }

            /**
             * optional string model = 17;
             */
            public Builder setModelBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00000080;
                model_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int64 time3 = 19;
             */
            public boolean hasTime3() {
                return ((bitField0_ & 0x00000100) == 0x00000100);
            }

            /**
             * optional int64 time3 = 19;
             */
            public long getTime3() {
                return time3_;
            }

            /**
             * optional int64 time3 = 19;
             */
            public Builder setTime3(long value) {
                bitField0_ |= 0x00000100;
                time3_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int64 time3 = 19;
             */
            public Builder clearTime3() {
                bitField0_ = (bitField0_ & ~0x00000100);
                time3_ = 0L;
                onChanged();
                return this;
            }

            /**
             * optional int32 unknown2 = 24;
             */
            public boolean hasUnknown2() {
                return ((bitField0_ & 0x00000200) == 0x00000200);
            }

            /**
             * optional int32 unknown2 = 24;
             */
            public int getUnknown2() {
                return unknown2_;
            }

            /**
             * optional int32 unknown2 = 24;
             */
            public Builder setUnknown2(int value) {
                bitField0_ |= 0x00000200;
                unknown2_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 unknown2 = 24;
             */
            public Builder clearUnknown2() {
                bitField0_ = (bitField0_ & ~0x00000200);
                unknown2_ = 0;
                onChanged();
                return this;
            }

            /**
             * optional int64 time4 = 27;
             */
            public boolean hasTime4() {
                return ((bitField0_ & 0x00000400) == 0x00000400);
            }

            /**
             * optional int64 time4 = 27;
             */
            public long getTime4() {
                return time4_;
            }

            /**
             * optional int64 time4 = 27;
             */
            public Builder setTime4(long value) {
                bitField0_ |= 0x00000400;
                time4_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int64 time4 = 27;
             */
            public Builder clearTime4() {
                bitField0_ = (bitField0_ & ~0x00000400);
                time4_ = 0L;
                onChanged();
                return this;
            }

            /**
             * optional int32 unknown3 = 33;
             */
            public boolean hasUnknown3() {
                return ((bitField0_ & 0x00000800) == 0x00000800);
            }

            /**
             * optional int32 unknown3 = 33;
             */
            public int getUnknown3() {
                return unknown3_;
            }

            /**
             * optional int32 unknown3 = 33;
             */
            public Builder setUnknown3(int value) {
                bitField0_ |= 0x00000800;
                unknown3_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 unknown3 = 33;
             */
            public Builder clearUnknown3() {
                bitField0_ = (bitField0_ & ~0x00000800);
                unknown3_ = 0;
                onChanged();
                return this;
            }

            /**
             * optional int32 unknown4 = 36;
             */
            public boolean hasUnknown4() {
                return ((bitField0_ & 0x00001000) == 0x00001000);
            }

            /**
             * optional int32 unknown4 = 36;
             */
            public int getUnknown4() {
                return unknown4_;
            }

            /**
             * optional int32 unknown4 = 36;
             */
            public Builder setUnknown4(int value) {
                bitField0_ |= 0x00001000;
                unknown4_ = value;
                onChanged();
                return this;
            }

            /**
             * optional int32 unknown4 = 36;
             */
            public Builder clearUnknown4() {
                bitField0_ = (bitField0_ & ~0x00001000);
                unknown4_ = 0;
                onChanged();
                return this;
            }

            /**
             * optional string manufacturer = 41;
             */
            public boolean hasManufacturer() {
                return ((bitField0_ & 0x00002000) == 0x00002000);
            }

            /**
             * optional string manufacturer = 41;
             */
            public String getManufacturer() {
                Object ref = manufacturer_;
                if (!(ref instanceof String)) {
                    ByteString bs =
                            (ByteString) ref;
                    String s = bs.toStringUtf8();
                    if (bs.isValidUtf8()) {
                        manufacturer_ = s;
                    }
                    return s;
                } else {
                    return (String) ref;
                }
            }

            /**
             * optional string manufacturer = 41;
             */
            public ByteString
            getManufacturerBytes() {
                Object ref = manufacturer_;
                if (ref instanceof String) {
                    ByteString b =
                            ByteString.copyFromUtf8((String) ref);
                    manufacturer_ = b;
                    return b;
                } else {
                    return (ByteString) ref;
                }
            }

            /**
             * optional string manufacturer = 41;
             */
            public Builder setManufacturer(
                    String value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00002000;
                manufacturer_ = value;
                onChanged();
                return this;
            }

            /**
             * optional string manufacturer = 41;
             */
            public Builder clearManufacturer() {
                bitField0_ = (bitField0_ & ~0x00002000);
                manufacturer_ = device.getDefaultInstance().getManufacturer();
                onChanged();
                return this;
            }

            /**
             * optional string manufacturer = 41;
             */
            public Builder setManufacturerBytes(
                    ByteString value) {
                if (value == null) {
                    throw new NullPointerException();
                }
                bitField0_ |= 0x00002000;
                manufacturer_ = value;
                onChanged();
                return this;
            }

            public final Builder setUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(
                    final UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }

    }

    public interface msgsOrBuilder extends
            MessageOrBuilder {

        /**
         * repeated .device device = 7;
         */
        List<device> getDeviceList();

        /**
         * repeated .device device = 7;
         */
        device getDevice(int index);

        /**
         * repeated .device device = 7;
         */
        int getDeviceCount();

        /**
         * repeated .device device = 7;
         */
        List<? extends deviceOrBuilder>
        getDeviceOrBuilderList();

        /**
         * repeated .device device = 7;
         */
        deviceOrBuilder getDeviceOrBuilder(
                int index);
    }

    public interface deviceOrBuilder extends
            MessageOrBuilder {

        /**
         * optional int64 deviceId = 8;
         */
        boolean hasDeviceId();

        /**
         * optional int64 deviceId = 8;
         */
        long getDeviceId();

        /**
         * optional int64 time1 = 9;
         */
        boolean hasTime1();

        /**
         * optional int64 time1 = 9;
         */
        long getTime1();

        /**
         * optional int64 time2 = 10;
         */
        boolean hasTime2();

        /**
         * optional int64 time2 = 10;
         */
        long getTime2();

        /**
         * optional string brand = 13;
         */
        boolean hasBrand();

        /**
         * optional string brand = 13;
         */
        String getBrand();

        /**
         * optional string brand = 13;
         */
        ByteString
        getBrandBytes();

        /**
         * optional bytes unknown = 14;
         */
        boolean hasUnknown();

        /**
         * optional bytes unknown = 14;
         */
        ByteString getUnknown();

        /**
         * optional int32 index = 15;
         */
        boolean hasIndex();

        /**
         * optional int32 index = 15;
         */
        int getIndex();

        /**
         * optional int32 unknown1 = 16;
         */
        boolean hasUnknown1();

        /**
         * optional int32 unknown1 = 16;
         */
        int getUnknown1();

        /**
         * optional string model = 17;
         */
        boolean hasModel();

        /**
         * optional string model = 17;
         */
        String getModel();

        /**
         * optional string model = 17;
         */
        ByteString
        getModelBytes();

        /**
         * optional int64 time3 = 19;
         */
        boolean hasTime3();

        /**
         * optional int64 time3 = 19;
         */
        long getTime3();

        /**
         * optional int32 unknown2 = 24;
         */
        boolean hasUnknown2();

        /**
         * optional int32 unknown2 = 24;
         */
        int getUnknown2();

        /**
         * optional int64 time4 = 27;
         */
        boolean hasTime4();

        /**
         * optional int64 time4 = 27;
         */
        long getTime4();

        /**
         * optional int32 unknown3 = 33;
         */
        boolean hasUnknown3();

        /**
         * optional int32 unknown3 = 33;
         */
        int getUnknown3();

        /**
         * optional int32 unknown4 = 36;
         */
        boolean hasUnknown4();

        /**
         * optional int32 unknown4 = 36;
         */
        int getUnknown4();

        /**
         * optional string manufacturer = 41;
         */
        boolean hasManufacturer();

        /**
         * optional string manufacturer = 41;
         */
        String getManufacturer();

        /**
         * optional string manufacturer = 41;
         */
        ByteString
        getManufacturerBytes();
    }

    private static Descriptors.FileDescriptor descriptor;
    private static final Descriptors.Descriptor
            internal_static_msgs_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable
            internal_static_msgs_fieldAccessorTable;
    private static final Descriptors.Descriptor
            internal_static_device_descriptor;
    private static final GeneratedMessageV3.FieldAccessorTable
            internal_static_device_fieldAccessorTable;

    public static Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }

    // Builds the file descriptor of Result.proto from its serialized form.
    static {
        String[] descriptorData = {"\n\fResult.proto\"\u001f\n\u0004msgs\u0012\u0017\n\u0006device\u0018\u0007 \u0003(\u000b2\u0007.device\"\u00f2\u0001\n\u0006device\u0012\u0010\n\bdeviceId\u0018\b \u0001(\u0003\u0012\r\n\u0005time1\u0018\t \u0001(\u0003\u0012\r\n\u0005time2\u0018\n \u0001(\u0003\u0012\r\n\u0005brand\u0018\r \u0001(\t\u0012\u000f\n\u0007unknown\u0018\u000e \u0001(\f\u0012\r\n\u0005index\u0018\u000f \u0001(\u0005\u0012\u0010\n\bunknown1\u0018\u0010 \u0001(\u0005\u0012\r\n\u0005model\u0018\u0011 \u0001(\t\u0012\r\n\u0005time3\u0018\u0013 \u0001(\u0003\u0012\u0010\n\bunknown2\u0018\u0018 \u0001(\u0005\u0012\r\n\u0005time4\u0018\u001b \u0001(\u0003\u0012\u0010\n\bunknown3\u0018! \u0001(\u0005\u0012\u0010\n\bunknown4\u0018$ \u0001(\u0005\u0012\u0014\n\fmanufacturer\u0018) \u0001(\t"};
        Descriptors.FileDescriptor.InternalDescriptorAssigner assigner =
                new Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public ExtensionRegistry assignDescriptors(
                            Descriptors.FileDescriptor root) {
                        descriptor = root;
                        return null;
                    }
                };
        Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new Descriptors.FileDescriptor[]{
                        }, assigner);
        internal_static_msgs_descriptor =
                getDescriptor().getMessageTypes().get(0);
        internal_static_msgs_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_msgs_descriptor,
                new String[]{"Device"});
        internal_static_device_descriptor =
                getDescriptor().getMessageTypes().get(1);
        internal_static_device_fieldAccessorTable = new
                GeneratedMessageV3.FieldAccessorTable(
                internal_static_device_descriptor,
                new String[]{"DeviceId", "Time1", "Time2", "Brand", "Unknown", "Index", "Unknown1", "Model", "Time3",
                        "Unknown2", "Time4", "Unknown3", "Unknown4", "Manufacturer"});
    }

}
